/*
 * Runs the app's startup sync as a chain of server requests, one for each StartupSteps value.
 * createRequest builds the request for currentStep. Each success branch in onResponse stores its
 * result, moves currentStep on through nextStep and submits the next request, so currentStep must
 * always name the step whose request is in flight. A run ends with one of several broadcasts,
 * which buildIntentFilter gathers for receivers, followed by stopSelf. lastSyncTime is set only
 * after the user-state step succeeds, and it lets a start within 20 minutes skip the chain and
 * report success at once.
 */
package com.zenvelin.inpractice.data;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.GetContentRequest;
import com.zenvelin.inpractice.data.requests.MarketVersionRequest;
import com.zenvelin.inpractice.data.requests.SubmitPlayerRequest;
import com.zenvelin.inpractice.data.requests.UserStateRequest;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.StatusLine;

public class StartupManager extends IntentService implements ResponseListener {
    public enum StartupSteps {
        VersionCheck,
        ApplicationVerification,
        UploadPlayerPiano,
        GetAutoCompleteContent,
        GetDrugDatabase,
        GetCalculatorDatabase,
        GetUserState,
        PopupStep
    }

    /**
     * Static, so it outlives this service instance. The starting 0 makes the first start stale,
     * and so does a new login (ContentManager.setLogin).
     */
    static long lastSyncTime = 0L;
    /**
     * Upload queue for the current run, read from PlayerPianoManager when a run starts. The upload
     * step sends its first key and then removes that key, one file per request.
     */
    private Hashtable<String, ArrayList<PlayerPianoManager.PianoFile>> playerPianoFiles;
    /**
     * Step whose request was last submitted. Every callback logs it and switches on it to decide
     * how to read the response.
     */
    private StartupSteps currentStep;

    /**
     * IntentService uses this name for its worker thread.
     */
    public StartupManager() {
        super("StartupManager");
    }

    /**
     * startIfStale submits the first request before the STARTING_STEP extra is read. An extra
     * therefore replaces currentStep only after that submission, and it changes which branch
     * handles later callbacks.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        startIfStale();
        StartupSteps step = (StartupSteps) intent.getSerializableExtra("inpractice.StartupManager.STARTING_STEP");
        if (step != null) {
            currentStep = step;
        }
    }

    // Runs the startup sequence only if the last successful run is older than 20 minutes.
    public void startIfStale() {
        // 1200000 ms is 20 minutes. lastSyncTime changes only on success, so a run that failed, or
        // stopped at the EULA, upgrade or outdated outcome, leaves the next start stale.
        // ContentManager.reset runs before the first step, and the upload queue is read once here
        // for the whole run.
        if (System.currentTimeMillis() - lastSyncTime > 1200000L) {
            ContentManager.reset();
            currentStep = StartupSteps.VersionCheck;
            playerPianoFiles = PlayerPianoManager.getPendingFiles();
            NetworkManager.getInstance().submit(createRequest());
        } else {
            // A recent sync ends the service without any network call and sends the same success
            // action that a full run sends.
            sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SUCCESS"));
            stopSelf();
        }
    }

    /**
     * Maps currentStep to a new request and passes this service to each constructor. The three
     * content steps differ only in the content id they ask for.
     */
    public ServerRequest createRequest() {
        String version;

        Log.d("StartupManager", "getRequest: " + currentStep.toString());

        switch (currentStep) {
            case VersionCheck:
                return new MarketVersionRequest(this);
            case ApplicationVerification:
                return new VerifyApplicationRequest(this);
            case GetUserState:
                return new UserStateRequest(this);
            case UploadPlayerPiano:
                // Takes the first key of the Hashtable's enumeration. onResponse removes the key
                // found the same way, so while the table is unchanged between the two calls, each
                // success moves on to another file. The version name falls back to an empty string
                // when the package lookup throws.
                String filesKey = playerPianoFiles.keys().nextElement();
                version = "";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (Exception e) { }
                return new SubmitPlayerRequest(this, filesKey, "", version, PlayerPianoManager.buildPayload(playerPianoFiles.get(filesKey)));
            case GetAutoCompleteContent:
                return new GetContentRequest(this, ContentManager.getAutoCompleteContentId());
            case GetCalculatorDatabase:
                // Any cached calculator set is flagged for update before the download is
                // requested. The drug reference below is handled the same way.
                if (ContentManager.getCalculators(this) != null) {
                    ContentManager.getCalculators(this).setUpdateIsNeeded();
                }
                return new GetContentRequest(this, ContentManager.getCalculatorContentId());
            case GetDrugDatabase:
                if (ContentManager.getDrugReference(this) != null) {
                    ContentManager.getDrugReference(this).setUpdateIsNeeded();
                }
                return new GetContentRequest(this, ContentManager.getDrugContentId());
        }
        return null;
    }

    @Override
    public void onStatusError(StatusLine statusLine) {
        Log.d("StartupManager", "failedWithStatus: " + currentStep.toString());
        handleFailure();
    }

    @Override
    public void onException(Exception exception) {
        Log.d("StartupManager", "failedWithException: " + currentStep.toString());
        handleFailure();
    }

    /**
     * Status errors, exceptions and server-reported errors all end up here. Only a failed player
     * piano upload lets the chain go on: the file is neither removed from playerPianoFiles nor
     * deleted, and nextStep moves on to the content steps without retrying it or any other queued
     * file. Any other failed step broadcasts failure and stops the service.
     */
    private void handleFailure() {
        if (currentStep == StartupSteps.UploadPlayerPiano) {
            currentStep = nextStep();
            NetworkManager.getInstance().submit(createRequest());
        } else {
            sendBroadcast(new Intent("inpractice.StartupManager.ACTION_FAILURE"));
            stopSelf();
        }
    }

    @Override
    public void onResponse(ResponseObject response) {
        Log.d("StartupManager", "receivedResponse: " + currentStep.toString());

        // A response that arrived but carries an error status is handled exactly like a transport
        // failure.
        if (response.Status.hasError()) {
            Log.d("StartupManager", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
            handleFailure();
        } else {
            switch (currentStep) {
                case VersionCheck: {
                    MarketVersionRequest.MarketVersionResponseObject versionResponse = (MarketVersionRequest.MarketVersionResponseObject) response;
                    boolean valid = true;
                    // Versions are compared part by part as integers, from the first; the first
                    // part that differs decides. A parse error or a missing part before that
                    // leaves valid true.
                    try {
                        String[] updateVersions = versionResponse.AppVersion.split("\\.");
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String[] deviceVersions = pInfo.versionName.split("\\.");
                        // Only the first three parts are compared, and equal versions keep valid
                        // true. Example: device 1.10.0 against server 1.9.5 first differs at the
                        // second part, and 10 > 9, so the chain continues. Device 2.1.0 against
                        // 2.3.0 gives 1 < 3 and the outdated broadcast.
                        for (int i = 0; i < 3; i++) {
                            int device = Integer.parseInt(deviceVersions[i]);
                            int update = Integer.parseInt(updateVersions[i]);
                            if (device != update) {
                                valid = device > update;
                                break;
                            }
                        }
                    } catch (Exception e) { }
                    if (valid) {
                        currentStep = nextStep();
                        NetworkManager.getInstance().submit(createRequest());
                    } else {
                        sendBroadcast(new Intent("inpractice.StartupManager.ACTION_APP_OUTDATED"));
                        stopSelf();
                    }
                    break;
                }
                case ApplicationVerification:
                    VerifyApplicationRequest.VerifyApplicationResponseObject verifyResponse = (VerifyApplicationRequest.VerifyApplicationResponseObject) response;
                    ContentManager.saveVerification(this, verifyResponse);
                    // The verification is saved before any branch runs, and a non-empty EULA URL
                    // takes precedence over the upgrade flag. Both outcomes end the run without
                    // setting lastSyncTime.
                    if (verifyResponse.EulaUrl != null && verifyResponse.EulaUrl.length() > 0) {
                        sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SHOW_EULA"));
                        stopSelf();
                    } else if (verifyResponse.InpBySpecialtyFlag) {
                        sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SHOW_UPGRADE"));
                        stopSelf();
                    } else {
                        // Starts the table-of-contents update in ContentManager and hands it this
                        // verification. The chain then continues with nextStep, which from this
                        // step always gives UploadPlayerPiano.
                        Intent intent = new Intent(this, ContentManager.class);
                        intent.setAction(ContentManager.ACTION_UPDATE_TOC);
                        intent.putExtra("inpractice.VerifyApplicationResponseObject.EXTRA_APP_VERIFICATION", verifyResponse);
                        startService(intent);
                        currentStep = nextStep();
                        NetworkManager.getInstance().submit(createRequest());
                    }
                    break;
                case GetUserState:
                    UserStateRequest.UserStateResponseObject stateResponse = (UserStateRequest.UserStateResponseObject) response;
                    // Only the bookmark ids are kept for BookmarkManager. This is the last step of
                    // a normal run and the only place in this class that sets lastSyncTime.
                    ArrayList<String> bookmarks = new ArrayList();
                    for (com.zenvelin.inpractice.data.objects.Bookmark next : stateResponse.Bookmarks) {
                        bookmarks.add(next.id);
                    }
                    BookmarkManager.saveBookmarks(this, bookmarks);
                    lastSyncTime = System.currentTimeMillis();
                    sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SUCCESS"));
                    stopSelf();
                    break;
                case UploadPlayerPiano:
                    // Each success removes one key and deletes its file, and the step stays on
                    // UploadPlayerPiano until the table is empty. For example, three pending files
                    // take three requests before the chain moves on. An empty table also advances.
                    if (playerPianoFiles.size() > 0) {
                        String playerPianoKey = playerPianoFiles.keys().nextElement();
                        playerPianoFiles.remove(playerPianoKey);
                        PlayerPianoManager.deletePianoFile(this, playerPianoKey);
                        if (playerPianoFiles.size() == 0) {
                            currentStep = nextStep();
                        }
                    } else {
                        currentStep = nextStep();
                    }
                    NetworkManager.getInstance().submit(createRequest());
                    break;
                case GetAutoCompleteContent:
                    String key = "SearchTerm\":[\"";
                    String jsonString = ((GetContentRequest.GetContentResponseObject) response).ManifestItems.get(0).JsonContent;
                    // Keeps the text between the first SearchTerm array opener and its closing "] and splits it on the
                    // quote-comma-quote separator between entries.
                    jsonString = jsonString.substring(jsonString.indexOf(key) + key.length(), jsonString.indexOf("\"]", jsonString.indexOf(key) + key.length()));
                    // Example: content {"SearchTerm":["gout","lupus"]} leaves gout","lupus after
                    // the substring, and the split turns that into gout and lupus.
                    AppPrefs.saveSearchTerms(this, jsonString.split("\",\""));
                    currentStep = nextStep();
                    NetworkManager.getInstance().submit(createRequest());
                    break;
                case GetDrugDatabase:
                    // The downloaded drug reference is flagged for update and then saved under its
                    // content id. The calculator step below does the same with its own id.
                    DrugReference drugReference = (DrugReference) AppPrefs.fromJson(((GetContentRequest.GetContentResponseObject) response).ManifestItems.get(0).JsonContent, DrugReference.class);
                    drugReference.setUpdateIsNeeded();
                    AppPrefs.saveObject(this, ContentManager.getDrugContentId(), drugReference);
                    currentStep = nextStep();
                    NetworkManager.getInstance().submit(createRequest());
                    break;
                case GetCalculatorDatabase:
                    Calculators calculators = (Calculators) AppPrefs.fromJson(((GetContentRequest.GetContentResponseObject) response).ManifestItems.get(0).JsonContent, Calculators.class);
                    calculators.setUpdateIsNeeded();
                    AppPrefs.saveObject(this, ContentManager.getCalculatorContentId(), calculators);
                    currentStep = nextStep();
                    NetworkManager.getInstance().submit(createRequest());
                    break;
                // Nothing is read from a PopupStep response; the chain only advances.
                case PopupStep:
                    currentStep = nextStep();
                    NetworkManager.getInstance().submit(createRequest());
                    break;
            }
        }
    }

    // Advances to the following step, skipping content downloads that are not needed.
    private StartupSteps nextStep() {
        // PopupStep is not followed by its ordinal successor. Instead it starts the ContentManager
        // TOC update with the saved verification and sends the chain back to UploadPlayerPiano.
        if (currentStep.ordinal() == StartupSteps.PopupStep.ordinal()) {
            Intent intent = new Intent(this, ContentManager.class);
            intent.setAction(ContentManager.ACTION_UPDATE_TOC);
            intent.putExtra("inpractice.VerifyApplicationResponseObject.EXTRA_APP_VERIFICATION", ContentManager.getVerification());
            startService(intent);
            return StartupSteps.UploadPlayerPiano;
        }

        // The three checks run in order, so unneeded downloads that follow each other are skipped
        // together. Example: from UploadPlayerPiano (2) the next ordinal is 3. With autocomplete
        // and drug data up to date it becomes 5, and if calculators are current too it becomes 6,
        // GetUserState. Ordinals that none of the checks names pass through unchanged.
        int nextOrdinal = currentStep.ordinal() + 1;
        if (nextOrdinal == StartupSteps.GetAutoCompleteContent.ordinal()
                && !ContentManager.isAutoCompleteUpdateNeeded(this)) {
            nextOrdinal += 1;
        }
        if (nextOrdinal == StartupSteps.GetDrugDatabase.ordinal()
                && !ContentManager.isDrugUpdateNeeded(this)) {
            nextOrdinal += 1;
        }
        if (nextOrdinal == StartupSteps.GetCalculatorDatabase.ordinal()
                && !ContentManager.isCalculatorUpdateNeeded(this)) {
            nextOrdinal += 1;
        }
        return StartupSteps.values()[nextOrdinal];
    }

    /**
     * Lists the five actions this service broadcasts, plus the TOC success, TOC failure and
     * lost-TOC actions, so one receiver can follow both the chain and the TOC update it starts.
     */
    public static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("inpractice.StartupManager.ACTION_APP_OUTDATED");
        intentFilter.addAction("inpractice.StartupManager.ACTION_FAILURE");
        intentFilter.addAction("inpractice.StartupManager.ACTION_SHOW_EULA");
        intentFilter.addAction("inpractice.StartupManager.ACTION_SHOW_UPGRADE");
        intentFilter.addAction("inpractice.StartupManager.ACTION_SUCCESS");
        intentFilter.addAction(ContentManager.ACTION_TOC_FAILURE);
        intentFilter.addAction("inpractice.String.ACTION_LOST_TOC");
        intentFilter.addAction(ContentManager.ACTION_TOC_SUCCESS);
        return intentFilter;
    }
}
