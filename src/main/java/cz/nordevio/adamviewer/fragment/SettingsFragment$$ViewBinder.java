/*
 * Connects the settings screen's buttons to SettingsFragment's fields.
 * SettingsFragment.onCreateView calls ButterKnife.bind(this, view) on the inflated
 * fragment_settings layout, and ButterKnife then runs bind here with that view as source.
 * onDestroyView calls ButterKnife.unbind, which runs unbind and drops the references again.
 */
package cz.nordevio.adamviewer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;

/**
 * Assigns SettingsFragment's package-private Button fields directly. That is why it sits in the
 * same package and why those fields cannot be made private.
 */
public class SettingsFragment$$ViewBinder<T extends cz.nordevio.adamviewer.fragment.SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines resolves one id in source and stores the view on target. For example,
   * R.id.button6_2 must exist in fragment_settings and be castable to the fragment's Button type,
   * or binding stops with an error naming button6_2. The fields are filled in order, so
   * onViewCreated can rely on all of them only if the whole method completes.
   */
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button1, "field 'button1'");
    target.button1 = finder.castView(view, R.id.button1, "field 'button1'");
    view = finder.findRequiredView(source, R.id.button2, "field 'button2'");
    target.button2 = finder.castView(view, R.id.button2, "field 'button2'");
    // This button and button_drawer_over_actionbar are relabelled or given listeners in
    // SettingsFragment.onViewCreated. That code runs after this method, so it sees them already
    // bound.
    view = finder.findRequiredView(source, R.id.button_show_bg_image, "field 'button_show_bg_image'");
    target.button_show_bg_image = finder.castView(view, R.id.button_show_bg_image, "field 'button_show_bg_image'");
    view = finder.findRequiredView(source, R.id.button_drawer_over_actionbar, "field 'button_drawer_over_actionbar'");
    target.button_drawer_over_actionbar = finder.castView(view, R.id.button_drawer_over_actionbar, "field 'button_drawer_over_actionbar'");
    view = finder.findRequiredView(source, R.id.button4, "field 'button4'");
    target.button4 = finder.castView(view, R.id.button4, "field 'button4'");
    view = finder.findRequiredView(source, R.id.button5, "field 'button5'");
    target.button5 = finder.castView(view, R.id.button5, "field 'button5'");
    view = finder.findRequiredView(source, R.id.button6, "field 'button6'");
    target.button6 = finder.castView(view, R.id.button6, "field 'button6'");
    view = finder.findRequiredView(source, R.id.button6_2, "field 'button6_2'");
    target.button6_2 = finder.castView(view, R.id.button6_2, "field 'button6_2'");
    view = finder.findRequiredView(source, R.id.button6_3, "field 'button6_3'");
    target.button6_3 = finder.castView(view, R.id.button6_3, "field 'button6_3'");
    view = finder.findRequiredView(source, R.id.button7, "field 'button7'");
    target.button7 = finder.castView(view, R.id.button7, "field 'button7'");
    view = finder.findRequiredView(source, R.id.button8, "field 'button8'");
    target.button8 = finder.castView(view, R.id.button8, "field 'button8'");
    view = finder.findRequiredView(source, R.id.button_modern, "field 'button_modern'");
    target.button_modern = finder.castView(view, R.id.button_modern, "field 'button_modern'");
    view = finder.findRequiredView(source, R.id.button9, "field 'button9'");
    target.button9 = finder.castView(view, R.id.button9, "field 'button9'");
    view = finder.findRequiredView(source, R.id.button_windows, "field 'button_windows'");
    target.button_windows = finder.castView(view, R.id.button_windows, "field 'button_windows'");
    view = finder.findRequiredView(source, R.id.button_num_items2, "field 'button_num_items2'");
    target.button_num_items2 = finder.castView(view, R.id.button_num_items2, "field 'button_num_items2'");
    view = finder.findRequiredView(source, R.id.button_num_items3, "field 'button_num_items3'");
    target.button_num_items3 = finder.castView(view, R.id.button_num_items3, "field 'button_num_items3'");
    view = finder.findRequiredView(source, R.id.button_num_items4, "field 'button_num_items4'");
    target.button_num_items4 = finder.castView(view, R.id.button_num_items4, "field 'button_num_items4'");
    view = finder.findRequiredView(source, R.id.button_article_viewpager, "field 'button_article_viewpager'");
    target.button_article_viewpager = finder.castView(view, R.id.button_article_viewpager, "field 'button_article_viewpager'");
    view = finder.findRequiredView(source, R.id.button_article_design3, "field 'button_article_design3'");
    target.button_article_design3 = finder.castView(view, R.id.button_article_design3, "field 'button_article_design3'");
    // The last three lookups feed the three toggle buttons for titles, font icons and borders.
    view = finder.findRequiredView(source, R.id.buttonTitles, "field 'buttonTitles'");
    target.buttonTitles = finder.castView(view, R.id.buttonTitles, "field 'buttonTitles'");
    view = finder.findRequiredView(source, R.id.buttonFonticons, "field 'buttonFonticons'");
    target.buttonFonticons = finder.castView(view, R.id.buttonFonticons, "field 'buttonFonticons'");
    view = finder.findRequiredView(source, R.id.buttonBorder, "field 'buttonBorder'");
    target.buttonBorder = finder.castView(view, R.id.buttonBorder, "field 'buttonBorder'");
  }

  /**
   * Clears each field set in bind, so the fragment does not hold the old view tree after
   * onDestroyView. A field added to bind but left out here would keep that tree reachable.
   */
  @Override public void unbind(T target) {
    target.button1 = null;
    target.button2 = null;
    target.button_show_bg_image = null;
    target.button_drawer_over_actionbar = null;
    target.button4 = null;
    target.button5 = null;
    target.button6 = null;
    target.button6_2 = null;
    target.button6_3 = null;
    target.button7 = null;
    target.button8 = null;
    target.button_modern = null;
    target.button9 = null;
    target.button_windows = null;
    target.button_num_items2 = null;
    target.button_num_items3 = null;
    target.button_num_items4 = null;
    target.button_article_viewpager = null;
    target.button_article_design3 = null;
    target.buttonTitles = null;
    target.buttonFonticons = null;
    target.buttonBorder = null;
  }
}
