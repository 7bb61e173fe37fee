/*
 * Looks up four required views by id in bind, casts each into a field of the scans fragment, and
 * nulls the same four fields in unbind; no listeners are attached.
 */
package com.renrilio.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.renrilio.android.R;

public class ScansFragment$$ViewBinder<T extends ScansFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_back_view, "field 'gridLayoutBack'");
    target.gridLayoutBack = finder.castView(view, R.id.contact_back_view, "field 'gridLayoutBack'");
    view = finder.findRequiredView(source, R.id.scans_in_progress, "field 'scansRadar'");
    target.scansRadar = finder.castView(view, R.id.scans_in_progress, "field 'scansRadar'");
    view = finder.findRequiredView(source, R.id.scans_radar_text, "field 'scansRadarText'");
    target.scansRadarText = finder.castView(view, R.id.scans_radar_text, "field 'scansRadarText'");
    view = finder.findRequiredView(source, R.id.scans_radar_image, "field 'scansRadarImage'");
    target.scansRadarImage = finder.castView(view, R.id.scans_radar_image, "field 'scansRadarImage'");
  }

  /**
   * Call this after the fragment's view is destroyed. The fields read null afterwards, so code
   * touching them must check for null or run only while bound.
   */
  @Override public void unbind(T target) {
    target.gridLayoutBack = null;
    target.scansRadar = null;
    target.scansRadarText = null;
    target.scansRadarImage = null;
  }
}
