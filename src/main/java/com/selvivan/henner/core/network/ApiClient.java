/*
 * Sends JSON requests to the back end and turns each reply envelope into a single callback. Each
 * public method only chooses the HTTP method, the relative path, an optional body, the result type
 * and whether the session token is needed, then passes these to call. call runs the request on a
 * pooled daemon thread, decodes the envelope, and posts the outcome to the main thread. The base
 * URL is read once from resources when the singleton is built. The token is read from UserSession
 * on the caller's thread when the request is queued.
 */
package com.selvivan.henner.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.henner.xn.R;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.contract.Document;
import com.selvivan.henner.core.models.forms.PriorAgreementForms;
import com.selvivan.henner.core.models.messaging.Conversation;
import com.selvivan.henner.core.models.resMed.DocumentPDF;
import com.selvivan.henner.core.models.resMed.ResMedResponse;
import com.selvivan.henner.core.network.member.BeneficiaryRequest;
import com.selvivan.henner.core.network.request.AffiliateCertificateRequest;
import com.selvivan.henner.core.network.response.AuthenticateResponse;
import com.selvivan.henner.core.network.response.BeneficiariesResponse;
import com.selvivan.henner.core.network.response.BeneficiaryDetailsResponse;
import com.selvivan.henner.core.network.response.KalixiaResponse;
import com.selvivan.henner.core.network.response.ReferenceTableResponse;
import com.selvivan.henner.core.network.response.SanteClairResponse;

import app.beneficiary.rates.HennerPassRates;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the back end. Every answer is an envelope {"code":0,"message":"...","data":...}: code 0
 * goes to onSuccess(data, message), any other code to onError(code, message). Failures without an
 * answer give code -1. The session token goes in the Authorization header, except on login.
 */
public class ApiClient {

    /**
     * Created lazily under the lock in getInstance and then reused for every later call.
     */
    private static ApiClient instance;

    private final String baseUrl;

    /**
     * One Gson instance serves all worker threads, which works because Gson instances are
     * thread-safe.
     */
    private final Gson gson = new Gson();

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A cached pool reuses idle threads and creates new ones when needed, so concurrent requests
     * do not wait behind each other. The threads are daemons, so they never keep the process
     * alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    private ApiClient(Context context) {
        // Paths are joined to this value by plain concatenation, so the resource must end with a
        // "/" for a path such as "auth/login" to fall under it.
        baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * Only the first caller's context is used, and contexts passed later are ignored. The
     * application context is used, so the string comes from the application's resources.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    public void login(String policyNumber, String login, String password, String storedValue, ApiCallback<AuthenticateResponse> callback) {
        // LinkedHashMap keeps the four keys in this order in the JSON body.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("policyNumber", policyNumber);
        body.put("login", login);
        body.put("password", password);
        body.put("value", storedValue);
        // The token is off because no session exists before login.
        call("POST", "auth/login", body, AuthenticateResponse.class, false, callback);
    }

    public void logout(ApiCallback<String> callback) {
        // Logout has no body, and the data is read as a string. A code 0 reply without data gives
        // a null result.
        call("POST", "auth/logout", null, String.class, true, callback);
    }

    public void enqueue(BeneficiaryRequest request) {
        // The request is its own callback, so the reply goes to BeneficiaryRequest.onSuccess or
        // onError. The boolean appears in the query as "true" or "false".
        call("GET", "beneficiaries?withPackageCare=" + request.isWithPackageCare(), null, BeneficiariesResponse.class, true, request);
    }

    public void getBeneficiaryDetails(ApiCallback<BeneficiaryDetailsResponse> callback) {
        // The selected beneficiary id is read now, when the request is queued, not when it is
        // sent.
        call("GET", "beneficiaries/details?beneficiaryId=" + encode(UserSession.getInstance().getSelectedBeneficiaryId()), null,
                BeneficiaryDetailsResponse.class, true, callback);
    }

    public void getReferenceTables(ApiCallback<ReferenceTableResponse> callback) {
        call("GET", "referenceTables", null, ReferenceTableResponse.class, true, callback);
    }

    public void getCertificateLanguages(ApiCallback<List<GenericKeyValueItem>> callback) {
        // A TypeToken keeps the List element type, which a plain Class cannot carry, so Gson
        // builds GenericKeyValueItem objects instead of maps.
        call("GET", "certificate/languages", null, new TypeToken<List<GenericKeyValueItem>>() { }.getType(), true, callback);
    }

    public void requestAffiliateCertificate(AffiliateCertificateRequest request, ApiCallback<Document> callback) {
        // Gson serializes the request from its private fields, so contractId and languageCode
        // become the JSON keys.
        call("POST", "certificate/affiliate", request, Document.class, true, callback);
    }

    /**
     * The TP (third-party payment) card when isTPCard, else the other card document.
     */
    public void downloadPdf(boolean isTPCard, ApiCallback<DocumentPDF> callback) {
        // For example, a TP card request gives the path "documents/pdf?tpCard=true".
        call("GET", "documents/pdf?tpCard=" + isTPCard, null, DocumentPDF.class, true, callback);
    }

    public void downloadDocument(String documentId, ApiCallback<Document> callback) {
        call("GET", "documents/download?id=" + encode(documentId), null, Document.class, true, callback);
    }

    public void getPriorAgreementForms(ApiCallback<PriorAgreementForms> callback) {
        call("GET", "forms/priorAgreement", null, PriorAgreementForms.class, true, callback);
    }

    /** The rates of the Henner pass with this code; no session needed. */
    public void getHennerPassRates(String passCode, ApiCallback<HennerPassRates> callback) {
        // The token is off, so this works before login.
        call("GET", "hennerpass/rates?code=" + encode(passCode), null, HennerPassRates.class, false, callback);
    }

    public void getConversations(ApiCallback<List<Conversation>> callback) {
        call("GET", "conversations", null, new TypeToken<List<Conversation>>() { }.getType(), true, callback);
    }

    public void getKalixia(ApiCallback<KalixiaResponse> callback) {
        call("GET", "partners/kalixia", null, KalixiaResponse.class, true, callback);
    }

    public void getSanteClair(ApiCallback<SanteClairResponse> callback) {
        call("GET", "partners/santeclair", null, SanteClairResponse.class, true, callback);
    }

    /** The ResMed network and partners of a country, in the city when one is given. */
    public void getResMedPartners(String country, String city, ApiCallback<ResMedResponse> callback) {
        // When city is null the city parameter is left out. For example, ("FR", null) gives
        // "resmed/partners?country=FR", and ("FR", "Saint Denis") adds "&city=Saint+Denis".
        call("GET", "resmed/partners?country=" + encode(country) + (city == null ? "" : "&city=" + encode(city)), null, ResMedResponse.class, true, callback);
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null" before encoding. Form encoding turns
            // spaces into "+". Every Java runtime must support UTF-8, so the catch only satisfies
            // the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> void call(String method, String path, Object body, Type type, boolean withToken, ApiCallback<T> callback) {
        // The token is captured before the hand-off, so a session change after this point does not
        // affect the queued request.
        String token = withToken ? UserSession.getInstance().getToken() : null;
        executor.execute(() -> {
            int code;
            String message;
            T data = null;
            try {
                // Every failure from here to the end of the try, whether network, parsing or a
                // missing field, ends in the catch below as code -1.
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(method);
                // The connection may take up to 15 seconds and each read up to 30 seconds, and
                // exceeding either throws.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept", "application/json");
                // A null token, either because withToken is false or because no session token is
                // set, means no Authorization header is sent.
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (body != null) {
                    // setDoOutput has to come before getOutputStream. A body makes the request
                    // carry JSON, and the try-with-resources closes the stream before the response
                    // is read.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                    }
                }
                // A status below 400 reads the normal stream and any other status reads the error
                // stream. This way a 401 or 500 whose body is still an envelope reports the
                // server's code and message.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                JsonObject envelope;
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    // A body that is not a JSON object, such as an HTML page or an empty reply,
                    // throws here and is reported as -1.
                    envelope = JsonParser.parseReader(reader).getAsJsonObject();
                }
                // If the "code" field is missing, get returns null and getAsInt throws, which also
                // ends as -1.
                code = envelope.get("code").getAsInt();
                JsonElement text = envelope.get("message");
                // A missing or JSON-null message becomes an empty string, so callbacks never
                // receive a null message from a parsed envelope.
                message = text == null || text.isJsonNull() ? "" : text.getAsString();
                if (code == 0) {
                    // The data is decoded only for code 0. A missing "data" makes Gson return
                    // null, so onSuccess can receive null. A data field of the wrong shape throws,
                    // and that turns the call into an error.
                    data = gson.fromJson(envelope.get("data"), type);
                }
            } catch (Exception e) {
                code = -1;
                // Exceptions without a message, such as a bare NullPointerException, fall back to
                // toString, so the message still names the exception class.
                message = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            // These final copies exist because the lambda below can only capture effectively final
            // variables.
            final int resultCode = code;
            final String resultMessage = message;
            final T result = data;
            // Exactly one callback runs, always on the main thread, chosen only by the code: 0
            // means success and anything else, including -1, means error.
            mainHandler.post(() -> {
                if (resultCode == 0) {
                    callback.onSuccess(result, resultMessage);
                } else {
                    callback.onError(resultCode, resultMessage);
                }
            });
        });
    }
}
