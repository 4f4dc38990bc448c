/*
 * Builds the signed-in home screen: the user's name, a what's-new list filled in the background,
 * and a sponsor panel that rotates while the view exists. The rotation is a chain of delayed
 * posts. PanelRotator picks a panel and calls a show method, which fills the shared ad layout and
 * posts the rotator again, after 3000 ms when it had data or 250 ms when it had none. The chain
 * runs on the handler created in onCreateView and stops once onDestroyView clears it. The
 * what's-new request is sent only for users with entitlements, and its result reaches
 * contentAdapter through WhatsNewCallback and WhatsNewUpdateRunnable.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.zenvelin.inpractice.data.NetworkManager;
import com.zenvelin.inpractice.data.adapters.WhatsNewAdapter;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.EndorserItem;
import com.zenvelin.inpractice.data.objects.FunderItem;
import com.zenvelin.inpractice.data.objects.PartnerItem;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;

public class HomeFragment extends BaseFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * Created in onCreateView. WhatsNewUpdateRunnable later writes fetched items into it on the UI
   * thread.
   */
  WhatsNewAdapter contentAdapter;
  /**
   * Non-null only between onCreateView and onDestroyView. Every show method checks it before
   * reposting, so a null handler ends the rotation.
   */
  Handler handler;
  /**
   * A filled panel stays up for 3000 ms. A panel with no data is skipped after 250 ms.
   */
  private final long longDelayMs = 3000L;
  /**
   * Created once per fragment instance, so its step counter carries over when the view is
   * recreated.
   */
  Runnable rotateRunnable;
  final long shortDelayMs = 250L;

  public HomeFragment()
  {
    this.rotateRunnable = new PanelRotator(this);
  }

  @Override
  public boolean allowsBackNavigation()
  {
    return false;
  }

  @Override
  public String getFooter()
  {
    return null;
  }

  @Override
  public String getHelpText()
  {
    return null;
  }

  @Override
  public String getSubtitle()
  {
    return null;
  }

  @Override
  public String getTitle(Context context)
  {
    return context.getString(R.string.app_name);
  }

  @Override
  public void onClick(View view)
  {
    // The cast requires the hosting activity to be a HomeActivity.
    AppPrefs.showPage((HomeActivity)getActivity(), ContentManager.getGetMostUrl());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
		// With a null root the inflated layout gets no layout params from the container.
		View view = inflater.inflate(R.layout.home_fragment, null);
		AppPrefs.setupActionBar(getActivity(), false);
		// The format string receives the first name and the last name as its two arguments, in
		// that order.
		String name = String.format(getString(R.string.name_format), ContentManager.getFirstName(), ContentManager.getLastName());
		((TextView)view.findViewById(R.id.userText)).setText(name);                
		ListView list = (ListView)view.findViewById(R.id.contentList);
		this.contentAdapter = new WhatsNewAdapter();
		list.setAdapter(this.contentAdapter);
		list.setOnItemClickListener(this);
		view.findViewById(R.id.getMostLayout).setOnClickListener(this);
                
		this.handler = new Handler();
		// The first panel appears after 250 ms. On a new fragment the rotator's step goes from -1
		// to 0, so the partner panel comes first, while a recreated view resumes from the stored
		// step.
		this.handler.postDelayed(this.rotateRunnable, shortDelayMs);
		// With no entitlements nothing is requested and the list stays empty. The request carries
		// the login user id and the arguments 0 and 5.
		if (ContentManager.getEntitlements().size() > 0)
		NetworkManager.getInstance().addRequest(new GetWhatsNewRequest(new WhatsNewCallback(this), ContentManager.getLoginUserId(), 0, 5));
    return view;
  }

  @Override
  public void onDestroyView()
  {
    // The queued run is dropped and clearing the handler ends the rotation, so a new view starts
    // the only chain.
    this.handler.removeCallbacks(this.rotateRunnable);
    this.handler = null;
    super.onDestroyView();
  }

  /**
   * Shows the partner in the layout shared with the endorser, with the supporter/provider and
   * funder layouts hidden. With no partner it shows nothing and moves on after 250 ms; otherwise
   * the panel holds for 3000 ms.
   */
  final void showPartnerAd(Activity activity, View view)
  {
    PartnerItem partner = ContentManager.getPartner(activity);
    if (partner == null)
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, shortDelayMs);
    }
    else
    {
      view.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.supProLayout).setVisibility(View.GONE);
      view.findViewById(R.id.endorserLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.funderLayout).setVisibility(View.GONE);
      ((TextView)view.findViewById(R.id.endorserText)).setText(partner.PartnersIntroText);
      // relative image paths are resolved against the content base URL
      String imageUrl = partner.ImageUrl.startsWith("http") ? partner.ImageUrl : ContentManager.getBaseUrl() + partner.ImageUrl;
      ((ImageView)view.findViewById(R.id.endorserImage)).setImageDrawable(null);
      ImageLoader.loadImage(imageUrl, (ImageView)view.findViewById(R.id.endorserImage), null);
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, longDelayMs);
    }
  }

  /**
   * Fills the same layout as the partner panel, using the endorser's intro text and image, with
   * the same 250 ms and 3000 ms timing.
   */
  final void showEndorserAd(Activity activity, View view)
  {
    EndorserItem endorser = ContentManager.getEndorser(activity);
    if (endorser == null)
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, shortDelayMs);
    }
    else
    {
      view.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.supProLayout).setVisibility(View.GONE);
      view.findViewById(R.id.endorserLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.funderLayout).setVisibility(View.GONE);
      ((TextView)view.findViewById(R.id.endorserText)).setText(endorser.EndorserIntroText);
      // Same rule as the partner panel: a URL starting with "http", which includes "https", is
      // used as given, and "/img/a.png" becomes the base URL followed by "/img/a.png".
      String imageUrl = endorser.ImageUrl.startsWith("http") ? endorser.ImageUrl : ContentManager.getBaseUrl() + endorser.ImageUrl;
      ((ImageView)view.findViewById(R.id.endorserImage)).setImageDrawable(null);
      ImageLoader.loadImage(imageUrl, (ImageView)view.findViewById(R.id.endorserImage), null);
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, longDelayMs);
    }
  }

  /**
   * Uses the separate funder layout and hides the endorser layout. The text and image come from
   * the funder, and the timing is the same as the other panels.
   */
  final void showFunderAd(Activity activity, View view)
  {
    FunderItem funder = ContentManager.getFunder();
    if (funder == null)
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, shortDelayMs);
    }
    else
    {
      view.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.supProLayout).setVisibility(View.GONE);
      view.findViewById(R.id.endorserLayout).setVisibility(View.GONE);
      view.findViewById(R.id.funderLayout).setVisibility(View.VISIBLE);
      ((TextView)view.findViewById(R.id.funderText)).setText(funder.FundersIntroText);
      ImageLoader.loadImage(funder.ImageUrl.startsWith("http") ? funder.ImageUrl : ContentManager.getBaseUrl() + funder.ImageUrl, (ImageView)view.findViewById(R.id.funderView), null);
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, longDelayMs);
    }
  }

  /**
   * Shows the supporter and provider rows in one panel, and the separator only when both are
   * present. It returns ContentManager.isLastSupporter(supporter), which PanelRotator uses to
   * restart the cycle at the partner panel. When only a provider exists, that call receives null.
   */
  final boolean showSupporterAndProvider(Activity activity, View view)
  {
    ContentItem supporter = ContentManager.getSupporter(activity);
    ContentItem provider = ContentManager.getProvider(activity);
    // Only when both are missing is the panel skipped after 250 ms.
    if ((supporter == null) && (provider == null))
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, shortDelayMs);
    }
    else
    {
      view.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.supProLayout).setVisibility(View.VISIBLE);
      view.findViewById(R.id.endorserLayout).setVisibility(View.GONE);
      view.findViewById(R.id.funderLayout).setVisibility(View.GONE);
      if ((supporter != null) && (provider != null))
        view.findViewById(R.id.spSeperator).setVisibility(View.VISIBLE);
      else
        view.findViewById(R.id.spSeperator).setVisibility(View.GONE);
      if (supporter == null)
        view.findViewById(R.id.supporterRow).setVisibility(View.GONE);
      else
      {
        view.findViewById(R.id.supporterRow).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.supporterText)).setText(ContentManager.getSupporterText());
        ((TextView)view.findViewById(R.id.supporterNameText)).setText(supporter.Title);
      }
      if (provider == null)
        view.findViewById(R.id.providerRow).setVisibility(View.GONE);
      else
      {
        view.findViewById(R.id.providerRow).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.providerText)).setText(ContentManager.getProviderText());
        // The provider image comes from the item's asset URL instead of the "http" prefix rule
        // used by the other panels.
        ImageLoader.loadImage(provider.getAssetUrl(), (ImageView)view.findViewById(R.id.providerView), null);
      }
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, longDelayMs);
    }
    return ContentManager.isLastSupporter(supporter);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The cast requires a HomeActivity host. The item comes from the list's own adapter, so any
    // object type it holds can arrive here.
    HomeActivity activity = (HomeActivity)getActivity();
    Object item = parent.getAdapter().getItem(position);
    // Resources items open their screen, what's-new items their page.
    if ((item != null) && ((item instanceof Resources)))
      AppPrefs.openResource(activity, (Resources)item);
    else if (item instanceof WhatsNewObject)
      activity.showPage(((WhatsNewObject)item).PageId);
  }

  @Override
  public void updateActionBar()
  {
    AppPrefs.setupActionBar(getActivity(), false);
  }
}
