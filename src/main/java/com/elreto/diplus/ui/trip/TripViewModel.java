/*
 * A ViewModel with no fields; construction only sets a string on a new MutableLiveData.
 */
package com.elreto.diplus.ui.trip;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TripViewModel extends ViewModel {

    public TripViewModel() {
        new MutableLiveData<String>().setValue("This is trip fragment");
    }
}
