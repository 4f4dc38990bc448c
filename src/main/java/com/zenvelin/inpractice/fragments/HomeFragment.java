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

/**
 * Home screen with the user's name, a "what's new" list and an ad panel that PanelRotator cycles
 * through partner, funder, endorser and supporter/provider.
 */
public class HomeFragment extends BaseFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  WhatsNewAdapter contentAdapter;
  Handler handler;
  /**
   * A filled panel stays up for 3000 ms. A panel with no data is skipped after 250 ms. The methods
   * below pass these same values as literals.
   */
  private final long longDelayMs = 3000L;
  Runnable rotateRunnable;
  private final long shortDelayMs = 250L;

  public HomeFragment()
  {
    // One rotator per fragment instance, so its step counter carries across every post below.
    this.rotateRunnable = new PanelRotator(this);
  }

  /**
   * Static entry points that let PanelRotator reach the private ad methods.
   */
  static void accessShowPartnerAd(HomeFragment paramHomeFragment, Activity paramActivity, View paramView)
  {
    paramHomeFragment.showPartnerAd(paramActivity, paramView);
  }

  static void accessShowEndorserAd(HomeFragment paramHomeFragment, Activity paramActivity, View paramView)
  {
    paramHomeFragment.showEndorserAd(paramActivity, paramView);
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
  public String getTitle(Context paramContext)
  {
    return paramContext.getString(R.string.app_name);
  }

  @Override
  public void onClick(View paramView)
  {
    // Only getMostLayout registers this listener, so every click opens the "get most" page.
    AppPrefs.showPage((HomeActivity)getActivity(), ContentManager.getGetMostUrl());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle)
  {
		View localView = inflater.inflate(R.layout.home_fragment, null);
		AppPrefs.setupActionBar(getActivity(), false);
		// name_format receives the first name, then the last name, in that order.
		String str = String.format(getString(R.string.name_format), new Object[] { ContentManager.getFirstName(), ContentManager.getLastName() });
		((TextView)localView.findViewById(R.id.userText)).setText(str);                
		ListView list = (ListView)localView.findViewById(R.id.contentList);
		this.contentAdapter = new WhatsNewAdapter();
		list.setAdapter(this.contentAdapter);
		list.setOnItemClickListener(this);
		localView.findViewById(R.id.getMostLayout).setOnClickListener(this);
                
		// A new Handler is created with each view. The first panel shows after 250 ms.
		this.handler = new Handler();
		this.handler.postDelayed(this.rotateRunnable, 250L);
		// The what's-new request is sent only when the user has at least one entitlement.
		// Otherwise the list stays empty.
		if (ContentManager.getEntitlements().size() > 0)
		NetworkManager.getInstance().addRequest(new GetWhatsNewRequest(new WhatsNewCallback(this), ContentManager.getLoginUserId(), 0, 5));
    return localView;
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
   * Shows the partner in the shared endorser slot. With no partner, the rotator moves on after 250
   * ms instead of 3000 ms.
   */
  private void showPartnerAd(Activity paramActivity, View paramView)
  {
    PartnerItem localPartnerItem = ContentManager.getPartner(paramActivity);
    if (localPartnerItem == null)
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 250L);
    }
    else
    {
      // Of the four panels, only the endorser layout is left visible, because the partner reuses
      // it.
      paramView.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.supProLayout).setVisibility(View.GONE);
      paramView.findViewById(R.id.endorserLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.funderLayout).setVisibility(View.GONE);
      ((TextView)paramView.findViewById(R.id.endorserText)).setText(localPartnerItem.PartnersIntroText);
      // relative image paths are resolved against the content base URL
      String str = localPartnerItem.ImageUrl.startsWith("http") ? localPartnerItem.ImageUrl : ContentManager.getBaseUrl() + localPartnerItem.ImageUrl;
      ((ImageView)paramView.findViewById(R.id.endorserImage)).setImageDrawable(null);
      ImageLoader.loadImage(str, (ImageView)paramView.findViewById(R.id.endorserImage), null);
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 3000L);
    }
  }

  /**
   * Same flow as the partner panel, filled from endorser data.
   */
  private void showEndorserAd(Activity paramActivity, View paramView)
  {
    EndorserItem localEndorserItem = ContentManager.getEndorser(paramActivity);
    if (localEndorserItem == null)
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 250L);
    }
    else
    {
      paramView.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.supProLayout).setVisibility(View.GONE);
      paramView.findViewById(R.id.endorserLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.funderLayout).setVisibility(View.GONE);
      ((TextView)paramView.findViewById(R.id.endorserText)).setText(localEndorserItem.EndorserIntroText);
      // A relative path such as "/img/a.png" gets the base URL prepended. Anything starting with
      // "http", https included, is used as is.
      String str = localEndorserItem.ImageUrl.startsWith("http") ? localEndorserItem.ImageUrl : ContentManager.getBaseUrl() + localEndorserItem.ImageUrl;
      ((ImageView)paramView.findViewById(R.id.endorserImage)).setImageDrawable(null);
      ImageLoader.loadImage(str, (ImageView)paramView.findViewById(R.id.endorserImage), null);
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 3000L);
    }
  }

  /**
   * Unlike the other panels, the funder lookup takes no activity, and the old image is not cleared
   * before loading.
   */
  final void showFunderAd(Activity paramActivity, View paramView)
  {
    FunderItem localFunderItem = ContentManager.getFunder();
    if (localFunderItem == null)
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 250L);
    }
    else
    {
      paramView.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.supProLayout).setVisibility(View.GONE);
      paramView.findViewById(R.id.endorserLayout).setVisibility(View.GONE);
      paramView.findViewById(R.id.funderLayout).setVisibility(View.VISIBLE);
      ((TextView)paramView.findViewById(R.id.funderText)).setText(localFunderItem.FundersIntroText);
      ImageLoader.loadImage(localFunderItem.ImageUrl.startsWith("http") ? localFunderItem.ImageUrl : ContentManager.getBaseUrl() + localFunderItem.ImageUrl, (ImageView)paramView.findViewById(R.id.funderView), null);
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 3000L);
    }
  }

  /**
   * The panel is skipped after 250 ms only when both the supporter and the provider are missing.
   * Returns whether this supporter is the last one, which tells PanelRotator to restart the cycle.
   */
  final boolean showSupporterAndProvider(Activity paramActivity, View paramView)
  {
    ContentItem localSupporter = ContentManager.getSupporter(paramActivity);
    ContentItem localProvider = ContentManager.getProvider(paramActivity);
    if ((localSupporter == null) && (localProvider == null))
    {
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 250L);
    }
    else
    {
      paramView.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.supProLayout).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.endorserLayout).setVisibility(View.GONE);
      paramView.findViewById(R.id.funderLayout).setVisibility(View.GONE);
      // The separator shows only when both rows are present.
      if ((localSupporter != null) && (localProvider != null))
        paramView.findViewById(R.id.spSeperator).setVisibility(View.VISIBLE);
      else
        paramView.findViewById(R.id.spSeperator).setVisibility(View.GONE);
      if (localSupporter == null)
        paramView.findViewById(R.id.supporterRow).setVisibility(View.GONE);
      else
      {
        paramView.findViewById(R.id.supporterRow).setVisibility(View.VISIBLE);
        ((TextView)paramView.findViewById(R.id.supporterText)).setText(ContentManager.getSupporterText());
        ((TextView)paramView.findViewById(R.id.supporterNameText)).setText(localSupporter.Title);
      }
      if (localProvider == null)
        paramView.findViewById(R.id.providerRow).setVisibility(View.GONE);
      else
      {
        paramView.findViewById(R.id.providerRow).setVisibility(View.VISIBLE);
        ((TextView)paramView.findViewById(R.id.providerText)).setText(ContentManager.getProviderText());
        ImageLoader.loadImage(localProvider.getAssetUrl(), (ImageView)paramView.findViewById(R.id.providerView), null);
      }
      if (this.handler != null)
        this.handler.postDelayed(this.rotateRunnable, 3000L);
    }
    // This is evaluated even when both are missing, so isLastSupporter then receives null.
    return ContentManager.isLastSupporter(localSupporter);
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    HomeActivity localHomeActivity = (HomeActivity)getActivity();
    Object localObject = paramAdapterView.getAdapter().getItem(paramInt);
    // Resources items open their screen, what's-new items their page.
    if ((localObject != null) && ((localObject instanceof Resources)))
      AppPrefs.openResource(localHomeActivity, (Resources)localObject);
    else if (localObject instanceof WhatsNewObject)
      localHomeActivity.showPage(((WhatsNewObject)localObject).PageId);
  }

  @Override
  public void updateActionBar()
  {
    AppPrefs.setupActionBar(getActivity(), false);
  }
}
