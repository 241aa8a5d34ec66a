/*
 * Theme picker with two three-column grids: themes on the device from ThemeManager, and server
 * themes listed under the Firebase "themeapp" node whose names don't match a local theme. Picking
 * a local theme, or finishing the download of a server theme, opens SetThemeDialogBlur; Yes stores
 * the theme name under NAME_THEME and restarts the hosting activity with its own intent. The
 * server listing starts 500 ms after the view is created and its listener is removed in
 * onDestroyView. apiArrayList is shared by the Firebase listener, the grid adapter and downTheme,
 * which all index it by the same positions.
 */
package com.zalrarex.foriphone8.fragment.fragmentchild;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.adapter.ThemeAdapter;
import com.zalrarex.foriphone8.adapter.ThemeApiAdapter;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.dialog.SetThemeDialogBlur;
import com.zalrarex.foriphone8.download.DownloadManager;
import com.zalrarex.foriphone8.manager.ThemeManager;
import com.zalrarex.foriphone8.model.ThemeApi;
import com.zalrarex.foriphone8.model.ThemeFile;
import com.otherlibrary.tiplibrary.AppPref;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ThemeFragment extends Fragment {

    @BindView(R.id.ry_default)
    RecyclerView ryDefault;
    @BindView(R.id.ry_other)
    RecyclerView ryOther;
    @BindView(R.id.layout_bg)
    LinearLayout layoutBg;
    @BindView(R.id.txt_name_default)
    TextView txtNameDefault;
    @BindView(R.id.txt_name_default1)
    TextView txtNameDefault1;
    @BindView(R.id.sw_theme)
    ScrollView swTheme;
    @BindView(R.id.tw_my)
    TableRow twMy;
    @BindView(R.id.tw_other)
    TableRow twOther;
    /**
     * themeFiles feeds the local grid and is also the name list used to filter server themes;
     * apiArrayList backs themeApiAdapter, so appending to it and calling notifyDataSetChanged
     * updates the second grid.
     */
    private ThemeAdapter themeAdapter;
    private ThemeApiAdapter themeApiAdapter;
    private ArrayList<ThemeFile> themeFiles;
    private ArrayList<ThemeApi> apiArrayList;

    //firebaseDatabase
    private FirebaseDatabase database;
    /**
     * databaseReference is only set inside loadTheme, and themeListener keeps the listener
     * instance so onDestroyView can detach exactly that one.
     */
    private DatabaseReference databaseReference;
    private ChildEventListener themeListener;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A fresh list for every created view, so a rebuilt view starts empty and is refilled by
        // its own listener.
        apiArrayList = new ArrayList<>();
        OverScrollDecoratorHelper.setUpOverScroll(swTheme);
        ThemeControler themeControler = ThemeControler.getInstance();
        // Only the colour category recolours the background and the two header rows; other
        // categories keep the layout's colours.
        if (themeControler.getCato().equals(Constant.CATO_COLOR)) {
            layoutBg.setBackgroundColor(themeControler.getColorBackground());
            twMy.setBackgroundColor(themeControler.getColorHeader());
            twOther.setBackgroundColor(themeControler.getColorHeader());
        }

        ryDefault.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ryOther.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Local themes are loaded synchronously before the delayed server listing, which relies on
        // this list to filter duplicates.
        themeFiles = ThemeManager.getIntansce().loadThumTheme();
        themeAdapter = new ThemeAdapter(getContext(), themeFiles);
        themeApiAdapter = new ThemeApiAdapter(getContext(), apiArrayList);
        themeAdapter.setClickListener(new ThemeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                final SetThemeDialogBlur themeDialogBlur = SetThemeDialogBlur.newInstance();
                themeDialogBlur.setmClickSetTheme(new SetThemeDialogBlur.ClickSetTheme() {
                    @Override
                    public void onClickYes() {
                        // The grid position is turned into a theme name through
                        // ThemeManager.getNameTheme, so the adapter's order must match
                        // ThemeManager's.
                        AppPref.getPref(getContext()).putString(Constant.NAME_THEME, ThemeManager.getIntansce().getNameTheme(position));
                        // The activity's own intent is kept before finishing it, so the same
                        // screen starts again and reads the new theme.
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(intent);
                    }

                    @Override
                    public void onClickNo() {
                        themeDialogBlur.dismiss();
                    }
                });
                // Showing through the child fragment manager ties the dialog to this fragment.
                themeDialogBlur.show(getChildFragmentManager(), "theme_default");
            }
        });
        themeApiAdapter.setClickListener(new ThemeApiAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                downTheme(position);
            }
        });
        txtNameDefault.setTextColor(themeControler.getColorTitleSms());
        txtNameDefault1.setTextColor(themeControler.getColorTitleSms());
        ryDefault.setAdapter(themeAdapter);
        ryOther.setAdapter(themeApiAdapter);
        // The Handler is created on the main thread here, so loadTheme runs on it after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTheme();
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {
        // themeListener is null when the view goes away before the delayed loadTheme has run, and
        // then no listener is removed.
        super.onDestroyView();
        // A rebuilt view lists the server themes again with its own listener.
        if (themeListener != null)
            databaseReference.child("themeapp").removeEventListener(themeListener);
    }

    /**
     * Firebase calls onChildAdded once for each child already under "themeapp" and again for each
     * child added later.
     */
    private void loadTheme() {
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference();
        // The listener is stored in the same expression that registers it, so the instance kept is
        // the one onDestroyView removes.
        databaseReference.child("themeapp").addChildEventListener(themeListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A linear scan by name: with local themes "A" and "B", server theme "B" is
                // skipped and "C" is appended to the grid.
                boolean alreadyLocal = false;
                // getValue maps the child's fields onto a ThemeApi; its name is dereferenced, so
                // each server entry needs one.
                ThemeApi themapi = dataSnapshot.getValue(ThemeApi.class);
                for (int i = 0; i < themeFiles.size(); i++) {
                    if (themapi.getName().equals(themeFiles.get(i).getThemeName())) {
                        alreadyLocal = true;
                        break;
                    }
                }
                if (!alreadyLocal) {
                    apiArrayList.add(themapi);
                    themeApiAdapter.notifyDataSetChanged();
                }
            }

            // Changes, removals, moves and cancellation are ignored, so the server grid only grows
            // while the view exists.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * DownloadManager fetches the theme's linkFile under "theme" and reports through checkData; a
     * null result ends the flow with no dialog and no counter update.
     */
    private void downTheme(final int pos) {
        new DownloadManager(getActivity().getSupportFragmentManager(), getContext(), apiArrayList.get(pos).getName(), new DownloadManager.CheckDownload() {
            @Override
            public void checkData(String check) {
                if (check != null) {
                    // The node key under "themeapp" is the theme name; when the "downloads" child
                    // arrives its count is written back plus one, for example 41 becomes 42, and
                    // the listener then removes itself so the count rises once per download.
                    databaseReference.child("themeapp").child(apiArrayList.get(pos).getName()).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if (dataSnapshot.getKey().equals("downloads")) {
                                // Firebase delivers whole numbers as Long, so the cast relies on
                                // the counter being stored as an integer.
                                Long downloads = (Long) dataSnapshot.getValue();
                                databaseReference.child("themeapp").child(apiArrayList.get(pos).getName()).child("downloads").setValue(downloads + 1);
                                databaseReference.child("themeapp").child(apiArrayList.get(pos).getName()).removeEventListener(this);
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    final SetThemeDialogBlur themeDialogBlur = SetThemeDialogBlur.newInstance();
                    themeDialogBlur.setmClickSetTheme(new SetThemeDialogBlur.ClickSetTheme() {
                        @Override
                        public void onClickYes() {
                            // Server themes are stored by their own name, not through
                            // ThemeManager's position lookup.
                            AppPref.getPref(getContext()).putString(Constant.NAME_THEME, apiArrayList.get(pos).getName());
                            Intent intent = getActivity().getIntent();
                            getActivity().finish();
                            startActivity(intent);
                        }

                        @Override
                        public void onClickNo() {
                            themeDialogBlur.dismiss();
                            // Detaching and reattaching the fragment tagged "THEME", the tag
                            // SettingChildFragment uses, rebuilds its view so onViewCreated
                            // reloads both grids.
                            Fragment frg = getFragmentManager().findFragmentByTag("THEME");
                            final FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.detach(frg);
                            ft.attach(frg);
                            ft.commit();
                        }
                    });
                    themeDialogBlur.show(getChildFragmentManager(), "other_theme");
                }
            }
        }).downloadFile(apiArrayList.get(pos).getLinkFile(), "theme");
    }
}
