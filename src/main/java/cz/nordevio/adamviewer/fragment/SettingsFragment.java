/*
 * A settings screen of buttons, each of which changes the app's display configuration when tapped.
 * onCreateView inflates the layout and binds the buttons, and onViewCreated attaches a listener to
 * each one. Most listeners change the Config object held by App's MobileApps, or the configs of
 * its tabs, and then call restart so the hosting activity is recreated with the new values.
 * onDestroyView unbinds the buttons again, so the fields are only valid between those two
 * callbacks.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.view.Button;

public class SettingsFragment extends BaseFormFragment {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Takes no arguments and sets no argument bundle, so every instance behaves the same.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * These fields are package-private so that SettingsFragment$$ViewBinder can assign them. They
     * are null before onCreateView and after onDestroyView.
     */
    @Bind(R.id.button1) Button button1;
    @Bind(R.id.button2) Button button2;
    @Bind(R.id.button_show_bg_image) Button button_show_bg_image;
    @Bind(R.id.button_drawer_over_actionbar) Button button_drawer_over_actionbar;
    @Bind(R.id.button4) Button button4;
    @Bind(R.id.button5) Button button5;
    @Bind(R.id.button6) Button button6;
    @Bind(R.id.button6_2) Button button6_2;
    @Bind(R.id.button6_3) Button button6_3;
    @Bind(R.id.button7) Button button7;
    @Bind(R.id.button8) Button button8;
    @Bind(R.id.button_modern) Button button_modern;
    @Bind(R.id.button9) Button button9;
    @Bind(R.id.button_windows) Button button_windows;
    @Bind(R.id.button_num_items2) Button button_num_items2;
    @Bind(R.id.button_num_items3) Button button_num_items3;
    @Bind(R.id.button_num_items4) Button button_num_items4;
    @Bind(R.id.button_article_viewpager) Button button_article_viewpager;
    @Bind(R.id.button_article_design3) Button button_article_design3;
    @Bind(R.id.buttonTitles) Button buttonTitles;
    @Bind(R.id.buttonFonticons) Button buttonFonticons;
    @Bind(R.id.buttonBorder) Button buttonBorder;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing container still lets the layout's own layout parameters be applied.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding here, before the view is returned, guarantees the buttons are set when
        // onViewCreated attaches listeners to them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after super, and it clears every bound button, so no code after this point may
        // touch the fields.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The config is read once and captured by the listeners below. They change this same
        // object in place, and nothing in this class saves it.
        final Config config = App.getInstance().getMobileApps().getConfig();

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches navigation to tabs and relaunches the activity so the new mode takes
                // effect.
                config.setNavigation(Config.Navigation.TABS);
                restart();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileApps mobileApps = App.getInstance().getMobileApps();
                // Looks up the main tab by its ID and switches its menu to a side menu. The drawer
                // flag is then inverted as well, so each tap flips drawer-over-actionbar on and
                // off while the side menu setting stays.
                Tab tab = mobileApps.getTab(mobileApps.getMainTabID());
                Menu menu = tab.getMenu();
                menu.setDisplay(Menu.Display.SIDEMENU);
                config.setDrawerOverActionbar(!config.isDrawerOverActionbar());
                restart();
            }
        });

        // The label is chosen from the current flag each time the view is created. Because every
        // toggle relaunches the activity, the label always matches the state that a tap would
        // switch away from.
        if(config.isDrawerOverActionbar()) {
            button_drawer_over_actionbar.setText("drawer over actionbar - off");
        } else {
            button_drawer_over_actionbar.setText("drawer over actionbar");
        }

        button_show_bg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });


        button_drawer_over_actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setDrawerOverActionbar(!config.isDrawerOverActionbar());
                restart();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each grid-design button sets both navigation and design before restart, so the
                // relaunched activity sees the two values together. For example, button5 gives
                // GRID with CIRCLES.
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.LIST);
                restart();
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.CIRCLES);
                restart();
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.IMAGES);
                restart();
            }
        });

        button6_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.ROUNDED_IMAGES);
                restart();
            }
        });

        button6_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.SQUARED_IMAGES);
                restart();
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.SQUARES);
                restart();
            }
        });

        button_windows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.WINDOWS);
                restart();
            }
        });

        buttonTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the flag on each tap, so two taps bring the setting back to where it
                // started. The same applies to font icons and borders below.
                config.setTitles(!config.isTitles());
                restart();
            }
        });

        buttonFonticons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setFontIcons(!config.isFontIcons());
                restart();
            }
        });

        buttonBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setBorders(!config.isBorders());
                restart();
            }
        });

        button_article_viewpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks every tab from getTabListAll and sets the display of each page-type tab to
                // viewpager. No restart follows, so the current screen is not relaunched by this
                // button. The three buttons below work the same way with design3, design2 and
                // modern_list.
                List<Tab> tabs = App.getInstance().getMobileApps().getTabListAll();
                for (Tab tab : tabs) {
                    if(tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.viewpager);
                    }
                }
            }
        });

        button_article_design3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Tab> tabs = App.getInstance().getMobileApps().getTabListAll();
                for (Tab tab : tabs) {
                    if(tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.design3);
                    }
                }
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Tab> tabs = App.getInstance().getMobileApps().getTabListAll();
                for (Tab tab : tabs) {
                    if(tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.design2);
                    }
                }
            }
        });

        button_modern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Tab> tabs = App.getInstance().getMobileApps().getTabListAll();
                    for (Tab tab : tabs) {
                        if(tab.getType().getName() == Tab.Type.Name.page) {
                            tab.getConfig().setDisplay(Tab.Config.Display.modern_list);
                        }
                    }
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Tab> tabs = App.getInstance().getMobileApps().getTabList();
                for (Tab tab : tabs) {
                    if(tab.getType().getName() == Tab.Type.Name.form) {
                    }
                }
                restart();
            }
        });

        button_num_items2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces grid navigation and stores 2 as the number of grid items. The next two
                // buttons store 3 and 4 the same way.
                config.setNavigation(Config.Navigation.GRID);
                config.setNumItemsInGrid(2);
                restart();
            }
        });
        button_num_items3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setNumItemsInGrid(3);
                restart();
            }
        });
        button_num_items4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setNavigation(Config.Navigation.GRID);
                config.setNumItemsInGrid(4);
                restart();
            }
        });
    }

    // Relaunches the hosting activity so the changed config is applied.
    void restart() {
        // The current Intent is read and reused, so the new activity starts with the same action
        // and extras as the one being finished.
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * android.view.Menu is written in full because the imported model Menu class takes the simple
     * name. The method adds no items of its own.
     */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
