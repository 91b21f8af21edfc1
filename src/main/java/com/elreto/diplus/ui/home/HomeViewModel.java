/*
 * A ViewModel whose constructor sets a local MutableLiveData to a fixed string.
 */
package com.elreto.diplus.ui.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    public HomeViewModel() {
        MutableLiveData<String> text = new MutableLiveData<>();
        text.setValue("This is home fragment");
    }
}
