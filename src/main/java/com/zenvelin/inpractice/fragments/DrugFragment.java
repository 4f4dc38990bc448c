/*
 * Shows one drug's content as a column of collapsible sections, plus lists of interactions,
 * patient-education items and images, all taken from the drug field. onCreateView wires every
 * section header to onClick and starts a DrugLoadTask, then returns a view that still shows its
 * loading layout. populateViews fills or hides each section from drug, builds the list rows,
 * collapses everything and swaps the loading layout for the scroll view, so drug must be set
 * before it runs. onClick keeps at most one section open and sends list-row taps to HomeActivity
 * as web pages. loadDetails and requestUpdate register a receiver and then ask the ContentManager
 * service for the GUID passed in the arguments.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.data.objects.DrugInteraction;
import com.zenvelin.inpractice.data.objects.ImageItem;
import com.zenvelin.inpractice.widgets.EmbedsTextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that is also the click listener for every section header and every generated list row;
 * onClick tells the two apart by view id.
 */
public class DrugFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until the drug has been loaded; getFooter and getHelpText check for that, but
     * populateViews and onClick's row branch dereference it directly.
     */
    Drug drug;
    /**
     * Each receiver is built with this fragment; requestUpdate registers this one with the
     * activity.
     */
    private BroadcastReceiver updateReceiver = new UpdateReceiver(this);
    /**
     * Registered with the activity by loadDetails.
     */
    private BroadcastReceiver detailsReceiver = new DetailsReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached here and the view is returned
        // to the framework to attach.
        View v = inflater.inflate(R.layout.drug_fragment, null);
        // Each section header toggles its section through onClick.
        for (int id : new int[] {R.id.brandNamesClickable, R.id.classificationsClickable, R.id.dosageClickable, R.id.formulationsClickable, R.id.indicationsClickable, R.id.pharmacologyClickable, R.id.pregLactClickable, R.id.referencesClickable,
                R.id.sideEffectsClickable, R.id.warningsClickable, R.id.comorbidityClickable, R.id.drugFoodClickable, R.id.interactionsClickable, R.id.educationsClickable, R.id.imagesClickable}) v.findViewById(id).setOnClickListener(this);
        // The load runs on every view creation, and the view comes back at once; its content stays
        // hidden behind loadingLayout until populateViews ends.
        new DrugLoadTask(this).execute(null, null);
        return v;
    }

    @Override
    public boolean allowsBackNavigation() {
        // Back navigation is always allowed from this screen.
        return true;
    }

    @Override
    public String getTitle(Context context) {
        // The title is the generic drugs label; the drug's own title goes into drugTitleText in
        // populateViews.
        return context.getString(R.string.drugs);
    }


    //Register for details broadcast and request details from ContentManager
    final void loadDetails() {
        // The receiver is registered before the service is started, so a reply broadcast sent
        // quickly cannot arrive before anything is listening.
        getActivity().registerReceiver(detailsReceiver, ContentManager.getPageDetailsFilter());
        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_PAGE_DETAILS");
        // Requires the fragment to have arguments carrying the GUID; getArguments returning null
        // would throw here.
        intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
        getActivity().startService(intent);

    }

    //Register for update broadcast and request update from ContentManager
    final void requestUpdate(){
        // Registered before startService for the same reason as in loadDetails.
        getActivity().registerReceiver(updateReceiver, ContentManager.getUpdateContentFilter());
        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
        intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
        getActivity().startService(intent);
    }

    //Inflate views after control data has been loaded
    void populateViews(View v) {

        // The view is recorded under drug.Id, so drug must already be loaded when this runs.
        PlayerPianoManager.recordView(getActivity(), drug.Id);

        ((HomeActivity) getActivity()).storeContentAndRefresh(drug.Id, drug.Title, drug.ItemUrl, true);

        ((TextView)v.findViewById(R.id.drugTitleText)).setText(drug.Title);

        // Each text section follows one rule: non-null, non-empty HTML is set and its container
        // shown, otherwise the whole container, header included, is hidden. For example,
        // BrandNames of "" has length 0, so brandNamesContainer becomes GONE.
        if (drug.Drugsections.BrandNames != null && drug.Drugsections.BrandNames.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.brandNamesWebView)).setHTMLData(drug.Drugsections.BrandNames);
            v.findViewById(R.id.brandNamesContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.brandNamesContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.Classifications != null && drug.Drugsections.Classifications.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.classificationsWebView)).setHTMLData(drug.Drugsections.Classifications);
            v.findViewById(R.id.classificationsContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.classificationsContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.Dosage != null && drug.Drugsections.Dosage.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.dosageWebView)).setHTMLData(drug.Drugsections.Dosage);
            v.findViewById(R.id.dosageContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.dosageContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.Formulations != null && drug.Drugsections.Formulations.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.formulationsWebView)).setHTMLData(drug.Drugsections.Formulations);
            v.findViewById(R.id.formulationsContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.formulationsContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.Indications != null && drug.Drugsections.Indications.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.indicationsWebView)).setHTMLData(drug.Drugsections.Indications);
            v.findViewById(R.id.indicationsContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.indicationsContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.Pharmacology != null && drug.Drugsections.Pharmacology.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.pharmacologyWebView)).setHTMLData(drug.Drugsections.Pharmacology);
            v.findViewById(R.id.pharmacologyContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.pharmacologyContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.PregLacConsiderations != null && drug.Drugsections.PregLacConsiderations.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.pregLactWebView)).setHTMLData(drug.Drugsections.PregLacConsiderations);
            v.findViewById(R.id.pregLactContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.pregLactContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.References != null && drug.Drugsections.References.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.referencesWebView)).setHTMLData(drug.Drugsections.References);
            v.findViewById(R.id.referencesContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.referencesContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.SideEffects != null && drug.Drugsections.SideEffects.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.sideEffectsWebView)).setHTMLData(drug.Drugsections.SideEffects);
            v.findViewById(R.id.sideEffectsContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.sideEffectsContainer).setVisibility(View.GONE);
        }

        if (drug.Drugsections.Warnings != null && drug.Drugsections.Warnings.length() != 0) {
            ((EmbedsTextView) v.findViewById(R.id.warningsWebView)).setHTMLData(drug.Drugsections.Warnings);
            v.findViewById(R.id.warningsContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.warningsContainer).setVisibility(View.GONE);
        }

        // Disease and food interaction sections use HTML that Drug generates rather than a stored
        // field, but the same null-or-empty rule decides whether they appear.
        String html = drug.generateDiseaseInteractionHTML();
        if(html!=null && html.length()!=0){
            ((EmbedsTextView) v.findViewById(R.id.comorbidityWebView)).setHTMLData(html);
            v.findViewById(R.id.comorbidityContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.comorbidityContainer).setVisibility(View.GONE);
        }

        html = drug.generateFoodInteractionHTML();
        if(html!=null && html.length()!=0){
            ((EmbedsTextView) v.findViewById(R.id.drugFoodWebView)).setHTMLData(html);
            v.findViewById(R.id.drugFoodContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.drugFoodContainer).setVisibility(View.GONE);
        }

        AppPrefs.setCopyrightText((TextView)v.findViewById(R.id.copyrightText), ContentManager.getCopyright());

        LinearLayout interactionsLayout = (LinearLayout)v.findViewById(R.id.interactionsLayout);
        // Clearing first means a second populateViews call rebuilds the rows instead of appending
        // a second copy.
        interactionsLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (drug.DrugInteraction != null && drug.DrugInteraction.size() != 0) {

            v.findViewById(R.id.interactionsContainer).setVisibility(View.VISIBLE);

            // Sorts drug.DrugInteraction in place, so the drug object keeps the sorted order after
            // this call.
            Collections.sort(drug.DrugInteraction, new DrugInteractionComparator(this));

            for (int i=0; i<drug.DrugInteraction.size(); i++) {

                DrugInteraction interaction = drug.DrugInteraction.get(i);
                View vi = inflater.inflate(R.layout.drug_interaction_item, null);

                String title = interaction.Title;
                // Risk is appended only when present: Title "X" with Risk "Major" shows as "X
                // (Major)", and with a null or empty Risk it shows just "X".
                if(interaction.Risk!=null && interaction.Risk.length()>0) title += " (" + interaction.Risk + ")";

                TextView textView = ((TextView)vi.findViewById(R.id.textView));
                // The bare title, without the risk suffix, is kept as the text view's tag; onClick
                // reads it back when building the interaction URL.
                textView.setTag(interaction.Title);
                textView.setText(title);

                // The row's tag is the interaction Id; onClick casts it to String and uses it as a
                // URL or as part of one.
                vi.setTag(interaction.Id);
                // Rows share the fragment's listener; because a row is not a section header it
                // falls through to onClick's default branch.
                vi.setOnClickListener(DrugFragment.this);

                // Only the last row drops its separator: with 3 interactions, i runs 0 to 2 and
                // only i == 2 hides drugSeperator.
                if(i == drug.DrugInteraction.size()-1){
                    vi.findViewById(R.id.drugSeperator).setVisibility(View.GONE);
                }

                interactionsLayout.addView(vi);
            }
        }else{
            v.findViewById(R.id.interactionsContainer).setVisibility(View.GONE);
            // The inner layout is hidden as well as its container, matching the state
            // collapseSections leaves it in.
            interactionsLayout.setVisibility(View.GONE);
        }

        LinearLayout educationsLayout = (LinearLayout)v.findViewById(R.id.educationsLayout);
        educationsLayout.removeAllViews();

        if (drug.DrugPatientEducations != null && drug.DrugPatientEducations.size() != 0) {
            v.findViewById(R.id.educationsContainer).setVisibility(View.VISIBLE);

            // Like the interactions, the education list is sorted in place on the drug object.
            Collections.sort(drug.DrugPatientEducations, new PatientEducationComparator(this));

            for (int i=0; i<drug.DrugPatientEducations.size(); i++) {

                ContentItem item = drug.DrugPatientEducations.get(i);
                // Education rows reuse the interaction row layout, including its separator.
                View vi = inflater.inflate(R.layout.drug_interaction_item, null);

                ((TextView)vi.findViewById(R.id.textView)).setText(item.Title);

                // The tag is the item's AssetUrl; onClick opens it directly when it starts with
                // "http" and otherwise passes it to ContentManager.buildItemUrl.
                vi.setTag(item.AssetUrl);
                vi.setOnClickListener(DrugFragment.this);

                if(i == drug.DrugPatientEducations.size()-1){
                    vi.findViewById(R.id.drugSeperator).setVisibility(View.GONE);
                }
                educationsLayout.addView(vi);
            }
        }else{
            v.findViewById(R.id.educationsContainer).setVisibility(View.GONE);
            educationsLayout.setVisibility(View.GONE);
        }

        LinearLayout imagesLayout = (LinearLayout)v.findViewById(R.id.imagesLayout);
        imagesLayout.removeAllViews();

        if (drug.Images != null && drug.Images.size() != 0) {

            // Drops repeats using ImageItem.equals through contains while keeping first-seen
            // order: [a, b, a] becomes [a, b].
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            for(ImageItem item : drug.Images){
                if(!imageItems.contains(item)) imageItems.add(item);
            }

            // The deduplicated list replaces drug.Images, so the sort below and any later
            // populateViews call work on it.
            drug.Images = imageItems;

            Collections.sort(drug.Images, new ImageComparator(this));

            for (int i=0; i<drug.Images.size(); i++) {

                ImageItem item = drug.Images.get(i);
                View vi = inflater.inflate(R.layout.drug_interaction_item, null);

                // Row text is images_label_format filled with the item's Name and then its
                // Description, in that order.
                String text = String.format(getString(R.string.images_label_format), item.Name, item.Description);

                ((TextView)vi.findViewById(R.id.textView)).setText(text);
                // Image rows carry ImageUrl as their tag and take the same onClick route as the
                // other list rows.
                vi.setTag(item.ImageUrl);
                vi.setOnClickListener(DrugFragment.this);

                if(i == drug.Images.size()-1){
                    vi.findViewById(R.id.drugSeperator).setVisibility(View.GONE);
                }
                imagesLayout.addView(vi);
            }

            // Here the container is shown only after its rows are added, whereas the other two
            // lists show theirs first; the end result is the same.
            v.findViewById(R.id.imagesContainer).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.imagesContainer).setVisibility(View.GONE);
            imagesLayout.setVisibility(View.GONE);
        }

        // Every section starts closed, whatever the previous state; only then is the loading
        // layout swapped for the content.
        collapseSections(v);
        v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        v.findViewById(R.id.drugScrollView).setVisibility(View.VISIBLE);
    }

    /**
     * Resets all fifteen sections to closed: each arrow points right and each body is hidden,
     * while headers and containers keep the visibility populateViews gave them.
     */
    private void collapseSections(View v){

        ((ImageView)v.findViewById(R.id.brandNamesImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.classificationsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.dosageImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.formulationsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.indicationsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.pharmacologyImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.pregLactImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.referencesImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.sideEffectsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.warningsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.comorbidityImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.drugFoodImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.interactionsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.educationsImageView)).setImageResource(R.drawable.arrow_right);
        ((ImageView)v.findViewById(R.id.imagesImageView)).setImageResource(R.drawable.arrow_right);

        // Hiding the bodies here is what getVisibleSectionId reads to decide which section, if
        // any, is open.
        v.findViewById(R.id.brandNamesWebView).setVisibility(View.GONE);
        v.findViewById(R.id.classificationsWebView).setVisibility(View.GONE);
        v.findViewById(R.id.dosageWebView).setVisibility(View.GONE);
        v.findViewById(R.id.formulationsWebView).setVisibility(View.GONE);
        v.findViewById(R.id.indicationsWebView).setVisibility(View.GONE);
        v.findViewById(R.id.pharmacologyWebView).setVisibility(View.GONE);
        v.findViewById(R.id.pregLactWebView).setVisibility(View.GONE);
        v.findViewById(R.id.referencesWebView).setVisibility(View.GONE);
        v.findViewById(R.id.sideEffectsWebView).setVisibility(View.GONE);
        v.findViewById(R.id.warningsWebView).setVisibility(View.GONE);
        v.findViewById(R.id.comorbidityWebView).setVisibility(View.GONE);
        v.findViewById(R.id.drugFoodWebView).setVisibility(View.GONE);
        v.findViewById(R.id.interactionsLayout).setVisibility(View.GONE);
        v.findViewById(R.id.educationsLayout).setVisibility(View.GONE);
        v.findViewById(R.id.imagesLayout).setVisibility(View.GONE);
    }

    //Id of the header whose section is expanded, or -1 if none is
    private int getVisibleSectionId(){

        // Checks bodies in a fixed order and returns the first visible one; since onClick opens at
        // most one body after collapsing, at most one normally matches.
        View v = getView();

        if(v.findViewById(R.id.brandNamesWebView).getVisibility() == View.VISIBLE){
            return R.id.brandNamesClickable;
        }
        else if(v.findViewById(R.id.classificationsWebView).getVisibility()== View.VISIBLE){
            return R.id.classificationsClickable;
        }
        else if(v.findViewById(R.id.dosageWebView).getVisibility()== View.VISIBLE){
            return R.id.dosageClickable;
        }
        else if(v.findViewById(R.id.formulationsWebView).getVisibility()== View.VISIBLE){
            return R.id.formulationsClickable;
        }
        else if(v.findViewById(R.id.indicationsWebView).getVisibility()== View.VISIBLE){
            return R.id.indicationsClickable;
        }
        else if(v.findViewById(R.id.pharmacologyWebView).getVisibility()== View.VISIBLE){
            return R.id.pharmacologyClickable;
        }
        else if(v.findViewById(R.id.pregLactWebView).getVisibility()== View.VISIBLE){
            return R.id.pregLactClickable;
        }
        else if(v.findViewById(R.id.referencesWebView).getVisibility()== View.VISIBLE){
            return R.id.referencesClickable;
        }
        else if(v.findViewById(R.id.sideEffectsWebView).getVisibility()== View.VISIBLE){
            return R.id.sideEffectsClickable;
        }
        else if(v.findViewById(R.id.warningsWebView).getVisibility()== View.VISIBLE){
            return R.id.warningsClickable;
        }
        else if(v.findViewById(R.id.comorbidityWebView).getVisibility()== View.VISIBLE){
            return R.id.comorbidityClickable;
        }
        else if(v.findViewById(R.id.interactionsLayout).getVisibility()== View.VISIBLE){
            return R.id.interactionsClickable;
        }
        else if(v.findViewById(R.id.drugFoodWebView).getVisibility()== View.VISIBLE){
            return R.id.drugFoodClickable;
        }
        else if(v.findViewById(R.id.educationsLayout).getVisibility()== View.VISIBLE){
            return R.id.educationsClickable;
        }
        else if(v.findViewById(R.id.imagesLayout).getVisibility()== View.VISIBLE){
            return R.id.imagesClickable;
        }
        else{
            // -1 matches none of the header ids, so onClick treats any tap as opening a new
            // section when nothing is open.
            return -1;
        }
    }

    //Collapse everything, then expand the tapped section unless it was the open one;
    //list rows open the page their tag points to
    @Override
    public void onClick(View view) {

        // Must be read before collapseSections runs, because collapsing hides every body and the
        // check would then always find none open.
        int openSectionId = getVisibleSectionId();

        View v = getView();
        if(v!=null){
            collapseSections(v);

            // Tapping the open section's header only closes it: with dosage open, tapping
            // dosageClickable makes the ids equal, so nothing reopens; tapping brandNamesClickable
            // instead collapses dosage and opens brand names.
            if(openSectionId!=view.getId()){
                switch(view.getId()){
                    case R.id.brandNamesClickable:
                        ((ImageView)v.findViewById(R.id.brandNamesImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.brandNamesWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.classificationsClickable:
                        ((ImageView)v.findViewById(R.id.classificationsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.classificationsWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.formulationsClickable:
                        ((ImageView)v.findViewById(R.id.formulationsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.formulationsWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.indicationsClickable:
                        ((ImageView)v.findViewById(R.id.indicationsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.indicationsWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.dosageClickable:
                        ((ImageView)v.findViewById(R.id.dosageImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.dosageWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.sideEffectsClickable:
                        ((ImageView)v.findViewById(R.id.sideEffectsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.sideEffectsWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.warningsClickable:
                        ((ImageView)v.findViewById(R.id.warningsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.warningsWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.comorbidityClickable:
                        ((ImageView)v.findViewById(R.id.comorbidityImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.comorbidityWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.pregLactClickable:
                        ((ImageView)v.findViewById(R.id.pregLactImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.pregLactWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.interactionsClickable:
                        ((ImageView)v.findViewById(R.id.interactionsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.interactionsLayout).setVisibility(View.VISIBLE);
                        break;
                    case R.id.drugFoodClickable:
                        ((ImageView)v.findViewById(R.id.drugFoodImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.drugFoodWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.pharmacologyClickable:
                        ((ImageView)v.findViewById(R.id.pharmacologyImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.pharmacologyWebView).setVisibility(View.VISIBLE);
                        break;
                    case R.id.imagesClickable:
                        ((ImageView)v.findViewById(R.id.imagesImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.imagesLayout).setVisibility(View.VISIBLE);
                        break;
                    case R.id.educationsClickable:
                        ((ImageView)v.findViewById(R.id.educationsImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.educationsLayout).setVisibility(View.VISIBLE);
                        break;
                    case R.id.referencesClickable:
                        ((ImageView)v.findViewById(R.id.referencesImageView)).setImageResource(R.drawable.arrow_down);
                        v.findViewById(R.id.referencesWebView).setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Reached by list rows, whose tag is an interaction Id, an education
                        // AssetUrl or an image ImageUrl, depending on the list.
                        HomeActivity ha = (HomeActivity)getActivity();
                        String tag = (String)view.getTag();
                        // Tags beginning with "http" are already full URLs and are shown as is.
                        if(tag.startsWith("http")){
                            ha.showWebPage(tag, true);
                        }else {
                            // Other tags are combined with the drug's ItemUrl and the row text
                            // view's tag, which holds the bare interaction title for interaction
                            // rows.
                            String url = ContentManager.buildItemUrl(drug.ItemUrl, tag, (String)((TextView)view.findViewById(R.id.textView)).getTag());
                            ha.showWebPage(url, true);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public String getSubtitle() {
        // This screen has no subtitle.
        return null;
    }

    @Override
    public String getFooter() {
        // Before the drug has loaded, the footer falls back to the GUID argument, so it is never
        // blank while loading if the argument is set.
        return drug!=null?drug.Id:getArguments().getString("inpractice.String.GUID");
    }

    @Override
    public String getHelpText() {
        // Help text is the drug's ItemUrl, and null until the drug has loaded.
        return drug!=null?drug.ItemUrl:null;
    }

    @Override
    public void updateActionBar() {
        // Delegates to AppPrefs with false; the flag's meaning is defined there.
        AppPrefs.updateActionBar(getActivity(), false);
    }
}
