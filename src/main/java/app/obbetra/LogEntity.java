package app.obbetra;

import androidx.room.Entity;

/**
 * The class has no fields, and the interface it implements declares no methods.
 */
@Entity
public final class LogEntity implements LogDao {
}
