/*
 * Shows trips in a list: each time the view is created it inflates the trip layout and hands the
 * trip DAO's getAll result to a TripListAdapter, and it drops the binding when the view is
 * destroyed.
 */
package com.elreto.diplus.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elreto.diplus.databinding.FragmentTripBinding;
import com.elreto.diplus.db.bm.AppDatabase;

import adapters.TripListAdapter;

public class NotificationsFragment extends Fragment {

    public FragmentTripBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTripBinding.inflate(inflater, container);

        Context context = getContext();
        binding.listView.setAdapter(new TripListAdapter(
                context, AppDatabase.getInstance(context).tripDao().getAll()));
        View root = binding.getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the binding lets the old views be garbage collected while the fragment instance
        // outlives its view, for example on the back stack.
        binding = null;
    }


}
