/*
 * Shows a single list that switches between picker times and trips, according to the checked radio
 * button. Each switch queries LogicServiceClient.current with 100 and Long.MAX_VALUE. When no
 * client is present, an empty list is shown. Checking the trip button at creation fills the list
 * for the first time, and the binding is released in onDestroyView.
 */
package com.elreto.diplus.ui.trip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentListBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.Collections;
import java.util.List;

import adapters.PickerAdapter;
import adapters.TripListAdapter;

public class TripFragment extends Fragment {

    public FragmentListBinding binding;

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentListBinding.inflate(inflater, container, false);
        Context context = getContext();
        // Rebuilds the adapter on every selection change, so each switch fetches fresh entries
        // from the client.
        binding.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                BaseAdapter adapter = null;
                LogicServiceClient client;
                // Start as empty lists, so the adapters still get a list when no client is
                // running.
                List tripEntries = Collections.emptyList();
                List pickerTimeEntries = Collections.emptyList();
                View view = null;
                switch (i) {
                    case R.id.rdobtnAlarm:
                        client = LogicServiceClient.current;
                        view = binding.listView;
                        if (client != null) {
                            pickerTimeEntries = client.getPickerTimes(100, Long.MAX_VALUE);
                        }
                        adapter = new PickerAdapter(context, pickerTimeEntries);
                        break;
                    case R.id.rdobtnTrip :
                        client = LogicServiceClient.current;
                        view = binding.listView;
                        if (client != null) {
                            tripEntries = client.getTrips(100, Long.MAX_VALUE);
                        }
                        adapter = new TripListAdapter(context, tripEntries);
                        break;
                    default:
                        // An unrecognised id returns early, leaving the current adapter in place.
                        return;
                }
                ((ListView)view).setAdapter(adapter);
            }
        });
        // Checking the trip button triggers the listener, which fills the list before the view is
        // returned.
        binding.radioGroup.check(R.id.rdobtnTrip);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment holds no views between onDestroyView and the next onCreateView.
        binding = null;
    }

}
