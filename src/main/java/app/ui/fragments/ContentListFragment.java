/*
 * Shows the configured content entries in a grid and routes a tap to the next screen by the
 * entry's format. onCreateView inflates the layout, picks one column in portrait and two
 * otherwise, then calls setupContentList. That method builds the adapter from the host activity's
 * config, wires the click routing and, when a native ad unit id is configured, wraps the adapter
 * in a native ad adapter. The tapped entry is stored on the host activity as selectedContent,
 * which later screens read.
 */
package app.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import adapters.ContentListAdapter;
import com.efaso.admob_advanced_native_recyvlerview.AdmobNativeAdAdapter;

public class ContentListFragment extends Fragment {
    /**
     * Host activity, set in onCreateView; it supplies the config, the shared selected content and
     * fragment navigation.
     */
    private MainActivity mainActivity;
    private RecyclerView rvContent;

    private ContentListAdapter adapter;

    /**
     * Must run after rvContent and mainActivity are set in onCreateView; any failure while
     * building is printed rather than thrown.
     */
    private void setupContentList() {
        try {
            this.adapter = new ContentListAdapter(this.mainActivity.appConfig.getContents(), this.mainActivity);

            this.adapter.notifyDataSetChanged();


            this.adapter.setOnItemClickListener(new ContentListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    try {
                        // Keeps the tapped entry on the host activity, where the next screen reads
                        // it as selectedContent.
                        mainActivity.selectedContent = mainActivity.appConfig.getContents().get(position);

                        // MCADDON, MCPACK, MCWORLD and SKIN all open TutorialFragment with true as
                        // the second argument, ROBLOX opens its own launcher screen, and VIDEOCALL
                        // shows an interstitial first and passes false; any other format does
                        // nothing.
                        switch (mainActivity.selectedContent.getFormat()) {

                            case MCADDON:
                                mainActivity.replaceFragment(new TutorialFragment(), true);
                                break;
                            case MCPACK:
                                mainActivity.replaceFragment(new TutorialFragment(), true);
                                break;

                            case MCWORLD:
                                mainActivity.replaceFragment(new TutorialFragment(), true);
                                break;

                            case SKIN:
                                mainActivity.replaceFragment(new TutorialFragment(), true);
                                break;

                            case ROBLOX:
                                mainActivity.replaceFragment(new RobloxLauncherFragment(), true);
                                break;

                            case VIDEOCALL:
                                mainActivity.showInterstitialAd();
                                mainActivity.replaceFragment(new VideoCallFragment(), false);
                                break;

                            default:
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(int position, View v) {

                }
            });


            // The plain adapter goes on first, so the list still shows content if the ad wrapper
            // below is skipped or fails to build.
            rvContent.setAdapter(adapter);

            try {
                // A null or empty unit id skips ads and keeps the plain adapter.
                if (mainActivity.appConfig.getNativeAdUnitId() != null && mainActivity.appConfig.getNativeAdUnitId().length() > 0) {
                    // The wrapper takes the content adapter, mixes ads in at an interval of 2
                    // items, and then replaces the plain adapter on the list.
                    AdmobNativeAdAdapter adLoader = AdmobNativeAdAdapter.Builder.with(mainActivity.appConfig.getNativeAdUnitId(), adapter, "medium")
                            .adItemInterval(2)
                            .build();
                    rvContent.setAdapter(adLoader);
                }
            } catch (Exception e) {
                Log.e("NATIVE", "Error loading Admob Native: " + e.getMessage());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.fragment_list_content, container, false);
        mainActivity = (MainActivity) getActivity();

        rvContent = vRoot.findViewById(R.id.recyclerViewMyContent);
        // Tells the list that its own size does not change with adapter contents, so item changes
        // need not trigger a relayout of the list itself.
        rvContent.setHasFixedSize(true);

        //RECYCLERVIEW GRID STYLE IN RESPONSE TO PORTAIT OR LANDSCAPE ORIENTATION
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Decided once, when the view is created, from the current orientation.
            rvContent.setLayoutManager(new GridLayoutManager(mainActivity, 1));
        } else {
            rvContent.setLayoutManager(new GridLayoutManager(mainActivity, 2));
        }


        //SETUP THE LIST
        setupContentList();

        return vRoot;
    }
}
