/*
 * Reloads the given ContentFragment; ContentFragment posts it to the UI thread once all its
 * pending uploads have been sent.
 */
package com.zenvelin.inpractice.fragments;

class RefreshRunnable implements Runnable
{
    final ContentFragment fragment;

    RefreshRunnable(ContentFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.reload();
    }
}
