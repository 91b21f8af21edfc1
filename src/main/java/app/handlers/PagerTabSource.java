package app.handlers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.externalaudio.TaskDispatcher;

/**
 * The pages of a tabbed view pager: the title of each tab and the fragment shown at each position.
 */
public interface PagerTabSource {
    String getTitle(int position);

    Fragment createFragment(int position);

    /** Fills the pager with count pages of this source and names the tabs by getTitle. */
    default void attach(Fragment host, int count, TabLayout tabLayout, ViewPager2 pager) {
        final PagerTabSource source = this;
        pager.setAdapter(new FragmentStateAdapter(host) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return source.createFragment(position);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        new TabLayoutMediator(tabLayout, pager, new TaskDispatcher(this, 8)).attach();
    }
}
