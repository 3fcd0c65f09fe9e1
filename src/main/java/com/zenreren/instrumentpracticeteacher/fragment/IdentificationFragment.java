/*
 * Supplies the teacher identification layout and needs no setup, since init is empty.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * 认证
 */
public class IdentificationFragment extends AbsFragment {

    @Override
    protected int getViewId() {
        return R.layout.fragment_identification_teacher;
    }

    @Override
    protected void init() {
    }
}
