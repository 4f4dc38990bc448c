/*
 * Drives HomeFragment's sponsor rotation. Each run advances the step and shows the partner at 0,
 * the funder at 1, the endorser at 2 and the supporter/provider panel from 3 on, and the show
 * method posts the next run. When there is no view or activity, the step stays put and a retry is
 * posted after 250 ms.
 */
package com.zenvelin.inpractice.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;

class PanelRotator implements Runnable
{
    int step;
    final HomeFragment fragment;

    PanelRotator(HomeFragment fragment)
    {
        this.fragment = fragment;
        step = -1;
    }

    @Override
    public void run()
    {
        FragmentActivity activity = fragment.getActivity();
        View view = fragment.getView();
        boolean lastSupporterShown;
        if ((view != null) && (activity != null))
        {
            this.step++;
            if (this.step == 0)
                fragment.showPartnerAd(activity, view);
            else if (this.step == 1)
                fragment.showFunderAd(activity, view);
            else if (this.step == 2)
                fragment.showEndorserAd(activity, view);
            else
            {
                lastSupporterShown = fragment.showSupporterAndProvider(activity, view);

                // Only the last supporter resets the step to -1. Otherwise the step keeps rising
                // past 3 and the supporter/provider panel repeats.
                if (lastSupporterShown)
                    this.step = -1;
            }
        }
        else if (fragment.handler != null)
            fragment.handler.postDelayed(fragment.rotateRunnable, fragment.shortDelayMs);
    }
}
