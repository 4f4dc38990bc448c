package com.zenvelin.inpractice.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Cycles the home ad panel: step 0 is partner, 1 is funder, 2 is endorser, 3 and above is
 * supporter/provider.
 */
class PanelRotator implements Runnable
{
    int step;
    final HomeFragment fragment;

    PanelRotator(HomeFragment paramHomeFragment)
    {
        fragment = paramHomeFragment;
        // Starts at -1 so that the first run increments it to 0.
        step = -1;
    }

    @Override
    public void run()
    {
        FragmentActivity localActivity = fragment.getActivity();
        View localView = fragment.getView();
        boolean contentContainSupportersAndProviders;
        if ((localView != null) && (localActivity != null))
        {
            this.step = (1 + this.step);
            if (this.step == 0)
                HomeFragment.accessShowPartnerAd(fragment, localActivity, localView);
            else if (this.step == 1)
                fragment.showFunderAd(localActivity, localView);
            else if (this.step == 2)
                HomeFragment.accessShowEndorserAd(fragment, localActivity, localView);
            else
            {
                contentContainSupportersAndProviders = fragment.showSupporterAndProvider(localActivity, localView);

                // The step stays past 2 until the last supporter is shown. Then -1 restarts the
                // cycle at the partner.
                if (contentContainSupportersAndProviders)
                    this.step = -1;
            }
        }
        else if (fragment.handler != null)
            fragment.handler.postDelayed(fragment.rotateRunnable, 250L);
    }
}
