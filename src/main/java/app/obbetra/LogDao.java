/*
 * Empty Room DAO interface that declares no queries of its own.
 */
package app.obbetra;

import androidx.room.Dao;

@Dao
public interface LogDao {

}
