/*
 * Callback interface that hands its implementer a single boolean check state.
 */
package com.zenreren.instrumentpracticeteacher.widget;

public interface OnChangedListener {
    public void OnChanged(boolean checkState);
  }
