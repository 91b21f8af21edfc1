/*
 * Function whose mapping is picked by mode: 0 hands a Collection to the running MainService's
 * handleBatch, giving false when no service is running; 1 gives a search entry's title; 2 tells
 * whether a File is a regular file; any other mode gives the File's name.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.ui.modern.setting.ModernSettingsSearchIndex;

import java.io.File;
import java.util.Collection;
import java.util.function.Function;

public final class ItemMapper implements Function {

    @Override
    public final Object apply(Object value) {
        switch (this.mode) {
            case 0:
                Collection collection = (Collection) value;
                MainService service = MainService.instance;
                return service != null && service.handleBatch(collection);
            case 1:
                return ((ModernSettingsSearchIndex.SearchEntry) value).title;
            case 2:
                return ((File) value).isFile();
            default:
                return ((File) value).getName();
        }
    }

    public ItemMapper(int mode) {
        this.mode = mode;
    }

    public final int mode;
}
