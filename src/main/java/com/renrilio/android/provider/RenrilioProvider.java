/*
 * Wraps the backend's HTTP endpoints in one shared object that callers observe. Each request
 * method builds RequestParams and passes them to the shared HttpClient together with a
 * JsonHttpResponseHandler. That handler's callbacks send the outcome into one of the
 * requestSuccess overloads, which clear isBusy, wrap the JSON or message in a DataResponse tagged
 * with a ResponseType, and notify every registered Observer. getInstance must run first: it
 * creates the clients and cache directories and refreshes the static token and context that many
 * request methods read. A separate image path downloads bytes with AsyncHttpClient, caches them to
 * a file and shows them in an ImageView.
 */
package com.renrilio.android.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrilio.android.Utils.Helper;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Observable;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Observers registered through the inherited addObserver receive a DataResponse for each outcome
 * that reaches requestSuccess. They must switch on its type, because success and error
 * notifications arrive through the same channel.
 */
public class RenrilioProvider extends Observable {


    /**
     * Created lazily by getInstance, and the same object is returned on every later call. All
     * state below is static, so it is shared no matter which reference a caller holds.
     */
    private static volatile RenrilioProvider uniqueInstance;

    /**
     * External cache directory captured on first getInstance. It can be null when external storage
     * is unavailable, and cacheImage then falls back to dirInternal.
     */
    private static volatile File dir;
    private static volatile File dirInternal;

    /**
     * Client built once with HttpClient.BASE_URL. Every JSON request goes through it using paths
     * relative to that base, such as "user/login".
     */
    private static volatile HttpClient httpClient;

    /**
     * Copy of the stored login token, reloaded from preferences on every getInstance call. Methods
     * without a token parameter send this value, so a token saved with saveToken reaches them only
     * after the next getInstance.
     */
    private static volatile String token;

    /**
     * Used only by loadImage, which fetches absolute image URLs instead of paths under the
     * HttpClient base.
     */
    private static volatile AsyncHttpClient asyncHttpClient;
    /**
     * Holds the Context from the most recent getInstance call. matchesReqest, addLocationEvent,
     * addFlightEvent and loadImage read it later, when they run.
     */
    private static volatile Context contextActivity;

    /**
     * Set to true when a request starts and back to false in requestSuccess. If building
     * parameters throws before a handler is attached, it stays true until some later request
     * completes.
     */
    public static volatile boolean isBusy = false;

    /**
     * Tags that tell observers which call produced a DataResponse and whether it succeeded.
     * Several methods report any failure as CONNECTION_ERROR, whatever the server replied.
     */
    public enum ResponseType {
        CONNECTION_ERROR, COUNTRIES_SYNC_SUCCESS, COUNTRIES_SYNC_ERROR, USER_LOGIN_SUCCESS, NORMALIZE_PHONE_SUCCESS,USER_REGISTER_SUCCESS,
        MATCHES_REQUEST, USER_GETPROFILE_SUCCESS, USER_LOGOUT_SUCCESS, USER_UPLOADAVATAR_SUCCESS, LINK_FACEBOOK_SUCCESS, LINK_TWITTER_SUCCESS,
        LINK_LINKEDIN_SUCCESS,LINK_INSTAGRAM_SUCCESS,ADD_EMAIL_SUCCESS,EDIT_EMAIL_SUCCESS,DELETE_EMAIL_SUCCESS,GET_CONTACTS,ADD_PHONE_SUCCESS,
        EDIT_PHONE_SUCCESS,DELETE_PHONE_SUCCESS, GET_EVENTS,ADD_CREDITS_ERROR,ADD_LICENSEPLATE_SUCCESS,EDIT_LICENSEPLATE_SUCCESS,DELETE_LICENSEPLATE_SUCCESS,
        EVENT_ADD_LOCATION,USER_UPDATEPROFILE_SUCCESS,NOTIFICATINS_SYNC_SUCCESS,EVENT_ADD_FLIGHT,BLOCK_CONTACTS,UNBLOCK_CONTACTS,DELETE_REQUEST,DELETE_EVENT,
        UNSUBSCRIBE_PUSH_SUCCESS,SUBSCRIBE_PUSH_SUCCESS,FIND_PROFILES_SUCCESS,SWITCH_CONNECTION_ERROR,EVENTS_GET_USERS,SEND_ANONYMOUS_SMS,SEND_ANONYMOUS_EMAIL,
        SEND_REPORT,ADD_CREDITS,GEO_UPDATE,GEO_USER_LIST,
    }

    /**
     * Payload sent to observers. Either jsonObject or message is filled, depending on which
     * requestSuccess overload built it, and status is only set by the three-argument overload. As
     * an inner class it can only be created through a provider instance.
     */
    public class DataResponse {
        public String message;
        public int status;
        public JSONObject jsonObject;
        public ResponseType type;

        public DataResponse(ResponseType type) {
            this.type = type;
        }
    }

    /**
     * Synchronized so that two threads calling it together cannot both create the singleton and
     * its clients. The Context passed in is kept in contextActivity until the next call replaces
     * it.
     */
    public static synchronized RenrilioProvider getInstance(Context context) {
        // Clients and cache directories are set up only on the first call. The directories
        // therefore come from whichever Context was passed first.
        if (uniqueInstance == null) {
            uniqueInstance = new RenrilioProvider();
            httpClient = new HttpClient(HttpClient.BASE_URL);
            asyncHttpClient = new AsyncHttpClient();
            dir = context.getExternalCacheDir();
            dirInternal = context.getCacheDir();
        }
        // Runs on every call, not just the first, so a caller that has just saved a token can
        // refresh the static copy by calling getInstance again.
        token = restoreToken(context);
        contextActivity = context;
        return uniqueInstance;
    }

    /**
     * Asks the server for country changes since the stored last-update value. Success is reported
     * as COUNTRIES_SYNC_SUCCESS and failure as COUNTRIES_SYNC_ERROR, not as the generic
     * CONNECTION_ERROR.
     */
    public void syncCountriesList(Context context) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            // The last-update value from PreferencesUtils is sent as its decimal string. This
            // method never writes that value back; it only reads it.
            params.put("last_update", String.valueOf(PreferencesUtils.getCountriesLastUpdate(context)));

            httpClient.get("dictionary/syncCountriesList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("TAG","sync countries list success" );
                    try {

                        requestSuccess(ResponseType.COUNTRIES_SYNC_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i("TAG", "sync countries list fail");
                    // With a JSON error body, observers get it in jsonObject. Otherwise they get
                    // the throwable's message in the message field, which can itself be null.
                    if (errorResponse != null)
                        requestSuccess(ResponseType.COUNTRIES_SYNC_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.COUNTRIES_SYNC_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the token passed in rather than the static field, plus the stored notifications
     * last-update value. Both success and failure clear isBusy through requestSuccess.
     */
    public void getNotificationsList(String token, Context context) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("last_update", String.valueOf(PreferencesUtils.getNotificationsLastUpdate(context)));

            httpClient.get("renrilio/getNotificationsList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("TAG","sync notification list success" );
                    try {
                        requestSuccess(ResponseType.NOTIFICATINS_SYNC_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i("TAG", "sync notification list fail");
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts credentials to user/login. A null mail throws inside the try before any request is
     * sent; the exception is only printed, so no observer hears about it and isBusy stays true.
     */
    public void userLogin(String mail, String password) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("email", mail.toLowerCase());
            params.put("password", password);
            params.put("language", Helper.getLocalization());
            // The platform is sent as the fixed string "2" here and in userRegister.
            params.put("platform","2");

            httpClient.post("user/login", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.USER_LOGIN_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given token to user/logout. Clearing the stored token is left to the caller, since
     * this method never touches preferences.
     */
    public void userLogout(String token) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);

            httpClient.get("user/logout", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.USER_LOGOUT_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a raw phone and country id to the server and reports the server's JSON as
     * NORMALIZE_PHONE_SUCCESS.
     */
    public void normalizePhone(String phone, String countryId) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            params.put("country_id", countryId);

            httpClient.get("renrilio/normalizePhone", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        requestSuccess(ResponseType.NORMALIZE_PHONE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts every registration field from User as one multipart request that includes the avatar
     * file. Any exception while reading the user's fields or opening the file is caught and
     * printed, and no observer is notified.
     */
    public void userRegister(User user) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("email", user.mail.toLowerCase());
            params.put("password", user.password);
            params.put("name", user.name);
            params.put("phone", user.phone);
            params.put("country_id", user.country);
            params.put("gender", user.gender);
            // birthDate is sent in whatever form its toString produces, so a change to that
            // field's type changes the format the server receives.
            params.put("birthday", user.birthDate.toString());
            params.put("is_receive_notifications", String.valueOf(1));
            params.put("language", Helper.getLocalization());

            // The plate is sent only when license_auto is non-empty and code_auto is non-null, so
            // the two plate fields always travel together.
            if (user.license_auto != null && user.code_auto != null && !user.license_auto.isEmpty()) {
                params.put("licence_plate", user.license_auto);
                params.put("licence_plate_country_id", user.code_auto);
            }

            // Each social id is added only when it is non-null and non-empty; otherwise the key is
            // left out of the request entirely.
            if (user.facebook_id != null && !user.facebook_id.isEmpty())
                params.put("facebook_id", user.facebook_id);


            if (user.twitter_id != null && !user.twitter_id.isEmpty())
                params.put("twitter_id", user.twitter_id);


            if (user.linkedin_id != null && !user.linkedin_id.isEmpty())
                params.put("linkedin_id", user.linkedin_id);


            if (user.instagram_id != null && !user.instagram_id.isEmpty())
                params.put("instagram_id", user.instagram_id);

            params.put("platform","2");
            // loopj's RequestParams.put with a File throws FileNotFoundException when the file is
            // missing. The outer catch then ends registration silently, so user.url must point to
            // an existing file.
            params.put("User[avatar]", new File(user.url));

            httpClient.post("user/register", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.USER_REGISTER_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // This is the only failure path that forwards the HTTP status code. It uses
                    // the three-argument overload, so observers of a registration error can read
                    // DataResponse.status.
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse, statusCode);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the notifications flag as "0" or "1" style text. A failure is tagged
     * SWITCH_CONNECTION_ERROR so that observers can tell it apart from other connection errors.
     */
    public void updateProfile(String token, int is_receive_notifications) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("is_receive_notifications", String.valueOf(is_receive_notifications));

            httpClient.post("user/updateProfile", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.USER_UPDATEPROFILE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.SWITCH_CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.SWITCH_CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the file at path as a multipart field named "User[avatar]". A missing file makes
     * RequestParams.put throw, and the method returns after printing the exception.
     */
    public void uploadAvatar(String token, String path) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("User[avatar]", new File(path));

            httpClient.post("user/uploadAvatar", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.USER_UPLOADAVATAR_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level string goes into details_level unchanged; its allowed values are defined by the
     * server, not here.
     */
    public void getProfile(String token, String level) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("details_level", level);

            httpClient.get("user/getProfile", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("TAG","user get profile success" );
                    try {
                        requestSuccess(ResponseType.USER_GETPROFILE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i("TAG", "user get profile fail");
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers push_token for the user identified by token and reports SUBSCRIBE_PUSH_SUCCESS.
     * unSubscribePush below sends the same two parameters to the reverse endpoint.
     */
    public void subscribePush(String token, String push_token) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("push_token", push_token);

            httpClient.get("user/subscribePush", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.SUBSCRIBE_PUSH_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of subscribePush, aimed at user/unSubscribePush and reported as
     * UNSUBSCRIBE_PUSH_SUCCESS.
     */
    public void unSubscribePush(String token, String push_token) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("push_token", push_token);

            httpClient.get("user/unSubscribePush", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.UNSUBSCRIBE_PUSH_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and the three linkWith methods after it share one shape. Each sends the token
     * and one external id to its own endpoint and reports a distinct LINK_*_SUCCESS type, while
     * every failure becomes CONNECTION_ERROR.
     */
    public void linkWithFacebook(String token, String facebook_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("facebook_id", facebook_id);

            httpClient.get("user/linkWithFacebook", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.LINK_FACEBOOK_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void linkWithTwitter(String token, String twitter_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("twitter_id", twitter_id);

            httpClient.get("user/linkWithTwitter", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.LINK_TWITTER_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void linkWithLinkedin(String token, String linkedin_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("linkedin_id", linkedin_id);

            httpClient.get("user/linkWithLinkedin", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.LINK_LINKEDIN_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void linkWithInstagram(String token, String instagram_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("instagram_id", instagram_id);

            httpClient.get("user/linkWithInstagram", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.LINK_INSTAGRAM_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and the email, phone and licence plate methods below share one shape. Add sends
     * the new value, edit also sends the row id, and delete sends only the id, each reported under
     * its own *_SUCCESS type.
     */
    public void addEmail(String token, String email) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("email", email);

            httpClient.get("user/addEmail", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.ADD_EMAIL_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * email_id identifies which stored address the server replaces with email.
     */
    public void editEmail(String token, String email, String email_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("email_id", email_id);
            params.put("email", email);

            httpClient.get("user/editEmail", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.EDIT_EMAIL_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteEmail(String token, String email_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("email_id", email_id);

            httpClient.get("user/deleteEmail", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.DELETE_EMAIL_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * country_id goes with the phone, so the server can read the number in that country's context.
     */
    public void addPhone(String token, String phone, String country_id ) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("phone", phone);
            params.put("country_id", country_id);

            httpClient.get("user/addPhone", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.ADD_PHONE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * phone_id picks the existing number; phone and country_id are its new values.
     */
    public void editPhone(String token, String phone, String phone_id, String country_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("phone_id", phone_id);
            params.put("phone", phone);
            params.put("country_id", country_id);

            httpClient.get("user/editPhone", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.EDIT_PHONE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deletePhone(String token, String phone_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("phone_id", phone_id);

            httpClient.get("user/deletePhone", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.DELETE_PHONE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the parameter "license_plate", unlike the "licence_plate" spelling that userRegister
     * and matchesReqest use.
     */
    public void addLicensePlate(String token, String license_plate, String country_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("country_id", country_id);
            params.put("license_plate", license_plate);

            httpClient.get("user/addLicensePlate", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.ADD_LICENSEPLATE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * license_plate_id picks the stored plate; license_plate and country_id replace its values.
     */
    public void editLicensePlate(String token, String license_plate, String license_plate_id, String country_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("license_plate_id", license_plate_id);
            params.put("license_plate", license_plate);
            params.put("country_id", country_id);

            httpClient.get("user/editLicensePlate", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.EDIT_LICENSEPLATE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the plate's id is needed to delete it.
     */
    public void deleteLicensePlate(String token, String license_plate_id) {

        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("license_plate_id", license_plate_id);

            httpClient.get("user/deleteLicensePlate", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.DELETE_LICENSEPLATE_SUCCESS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null)
                        requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                    else
                        requestSuccess(ResponseType.CONNECTION_ERROR, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the value saved by saveToken in the private "user" preferences. It returns null when
     * nothing is stored or when reading throws, so callers must handle a null token.
     */
    public static String restoreToken(Context context) {

        String loggedUser = null;
        try {
            SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            loggedUser = pref.getString("token", null);
        } catch (Exception e) {
        }

        return loggedUser;
    }

    /**
     * Writes under the same file and key that restoreToken reads. It does not update the static
     * token field, so methods that use that field keep the old value until getInstance runs again.
     */
    public static void saveToken(String token, Context context) {
        SharedPreferences pref = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);

        // commit writes synchronously, so a restoreToken call right after this one sees the new
        // token.
        editor.commit();
    }

    /**
     * Downloads an image, caches its bytes and shows it in imageView. When checkInternetConnection
     * reports no network nothing happens at all, and a failed download is only logged, so
     * observers hear nothing in either case.
     */
    public void loadImage(final String url, final ImageView imageView) {
        try {

            // Reads contextActivity, so this works only after getInstance has stored a Context.
            if (checkInternetConnection(contextActivity)) {

                // BinaryHttpResponseHandler only accepts responses whose content type is in this
                // list; anything else goes to onFailure.
                String[] allowedContentTypes = new String[]{"image/png", "image/jpeg", "image/gif"};
                asyncHttpClient.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] fileData) {

                        // decodeByteArray returns null for bytes it cannot decode. The bytes are
                        // still cached, and the view is then given a null bitmap.
                        Bitmap bm = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
                        try {
                            // The cache write happens before the bitmap is set, so an unchecked
                            // exception from cacheImage skips setImageBitmap; the empty catch
                            // hides it.
                            cacheImage(url, fileData);
                            imageView.setImageBitmap(bm);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        Log.i("SmartCard", "Error load Image round");

                    }
                });

            }
        } catch (Exception e) {

            // Marking the view's tag false lets callers see that loading never started, for
            // example when checkInternetConnection throws. The error is also sent to observers as
            // CONNECTION_ERROR.
            imageView.setTag(false);
            requestSuccess(ResponseType.CONNECTION_ERROR, e.getMessage());
        }
    }

    /**
     * Returns true whenever ConnectivityManager reports any active network. It does not check
     * whether that network can actually reach the server.
     */
    public static boolean checkInternetConnection(Context context){

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Builds a match request from whichever identifiers are non-null; each null argument simply
     * leaves its key out. The token is read fresh from preferences rather than from the static
     * field.
     */
    public void matchesReqest(String name,String phones,String emails,String facebook_id,String twitter_id,String linkedin_id, String instagram_id,String licence_plate_country_id,String licence_plate_id,String renrilio_id, boolean is_block) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            // Reading preferences here means a token saved just before this call is used even
            // without another getInstance.
            params.put("token", restoreToken(contextActivity));
            if (name != null)
                params.put("name", name);
            if (phones != null)
                params.put("phones", phones);
            if (emails != null)
                params.put("emails", emails);
            if (facebook_id != null)
                params.put("facebook_id", facebook_id);
            if (twitter_id != null)
                params.put("twitter_id", twitter_id);
            if (linkedin_id != null)
                params.put("linkedin_id", linkedin_id);
            if (instagram_id != null)
                params.put("instagram_id", instagram_id);
            if (licence_plate_country_id != null)
                params.put("licence_plate_country_id", licence_plate_country_id);
            if (licence_plate_id != null)
                params.put("licence_plate", licence_plate_id);
            if (renrilio_id != null)
                params.put("renrilio_id", renrilio_id);
            // is_block goes as "true" or "false", not as 1 or 0 like is_receive_notifications
            // elsewhere.
            params.put("is_block", String.valueOf(is_block));
            params.put("language", Helper.getLocalization());

            httpClient.get("renrilio/sendMatchRequest", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.MATCHES_REQUEST, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The error body is passed even when it is null, so observers can get a
                    // CONNECTION_ERROR whose jsonObject and message are both null.
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the downloaded bytes to a cache file named after the decimal hashCode of name. For
     * example, "abc" hashes to 96354 and becomes file "96354"; a negative hash gives a name
     * starting with "-". Two URLs with equal hashCodes share one file, and the later write
     * replaces the earlier.
     */
    private void cacheImage(String name, byte[] bm) {
        File file;
        if (dir != null) {
            if (!dir.exists())
                dir.mkdirs();
            // Creates the external directory only if it is missing, since the system may have
            // cleared the cache since startup.
            file = new File(dir, String.valueOf(name.hashCode()));
        }else{

            // mkdirs returns false and does nothing when the directory already exists, so calling
            // it unconditionally is harmless.
            dirInternal.mkdirs();
            file = new File(dirInternal, String.valueOf(name.hashCode()));

        }

        try {
            // FileOutputStream also creates or truncates the file, so whether createNewFile finds
            // an existing file does not change the result. The finally block closes the stream
            // even when write fails.
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            try {
                fo.write(bm);
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pages through events using the static token. limit and offset are sent as decimal strings
     * exactly as given, and exceptions from observers or from setting parameters are swallowed
     * without a trace.
     */
    public void getEvents(int limit, int offset ) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("limit", String.valueOf(limit));
            params.put("offset", String.valueOf(offset));

            httpClient.get("events/get", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        requestSuccess(ResponseType.GET_EVENTS, response);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Adds an event of type "1" with a position and time window. Every value is sent as the caller
     * formatted it, and the token comes straight from preferences.
     */
    public void addLocationEvent(String title, String gps_lat, String gps_lon,String address,String date, String time_from,String time_to) {

        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", restoreToken(contextActivity));
            // event_type "1" and the EVENT_ADD_LOCATION tag separate this from addFlightEvent,
            // which uses the same events/add endpoint.
            params.put("event_type", "1");
            params.put("title", title);
            params.put("gps_lat", gps_lat);
            params.put("gps_lon", gps_lon);
            params.put("address", address);
            params.put("date", date);
            params.put("time_from", time_from);
            params.put("time_to", time_to);

            httpClient.get("events/add", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        requestSuccess(ResponseType.EVENT_ADD_LOCATION, response);

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same endpoint as addLocationEvent, but with event_type "2" and flight fields in place of
     * location and time fields.
     */
    public void addFlightEvent(String title, String date, String flight_number,String seat_number) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", restoreToken(contextActivity));
            params.put("event_type", "2");
            params.put("title", title);
            params.put("date", date);
            params.put("flight_number", flight_number);
            params.put("seat_number", seat_number);


            httpClient.get("events/add", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        requestSuccess(ResponseType.EVENT_ADD_FLIGHT, response);

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches contacts with fixed paging values and the static token.
     */
    public void getContacts() {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            // A single page of at most 1000 starting at offset 0, with updated fixed at "0", so
            // this call never asks for a later page.
            params.put("limit", "1000");
            params.put("offset", "0");
            params.put("updated", "0");

            httpClient.get("contacts/getList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        requestSuccess(ResponseType.GET_CONTACTS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks by match request, phone and user id together. Any exception while preparing the
     * request is swallowed without being printed.
     */
    public void blockContacts(String match_request_id, String phone,String renrilio_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("match_request_id", match_request_id);
            // The single phone argument is sent under the plural key "phones", as matchesReqest
            // does.
            params.put("phones", phone);
            params.put("renrilio_id", renrilio_id);

            httpClient.get("contacts/block", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        requestSuccess(ResponseType.BLOCK_CONTACTS, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Takes the same three identifiers as blockContacts and posts them to contacts/unblock. Here
     * onSuccess has no try, so an exception thrown by an observer escapes into the response
     * handler.
     */
    public void unBlockContact(String match_request_id, String phone,String renrilio_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("match_request_id", match_request_id);
            params.put("phones", phone);
            params.put("renrilio_id", renrilio_id);

            httpClient.get("contacts/unblock", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.UNBLOCK_CONTACTS, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Removes the match request with the given id and reports DELETE_REQUEST on success.
     */
    public void requestDelete(String match_request_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("match_request_id", match_request_id);

            httpClient.get("contacts/deleteRequest", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.DELETE_REQUEST, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Deletes one event by id and reports DELETE_EVENT. Its failures share the generic
     * CONNECTION_ERROR tag.
     */
    public void eventDelete(String event_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("event_id", event_id);

            httpClient.get("events/delete", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.DELETE_EVENT, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Lists the users of one event in a single page of up to 1000, starting at offset 0.
     */
    public void eventGetUsers(String event_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("event_id", event_id);
            params.put("limit", String.valueOf(1000));
            params.put("offset", String.valueOf(0));



            httpClient.get("events/getUsers", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.EVENTS_GET_USERS, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends profile ids as one comma-separated list, plus an optional gender and an age range. A
     * null set throws before any request is made, and the exception is only printed.
     */
    public void findProfiles(HashSet<String> renrilio_ids, String gender, int age_from, int age_to) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            StringBuilder tmp = new StringBuilder();
            int size = renrilio_ids.size();
            int i = 0;
            // The comma is added after every id except the last; for example {"7","9"} becomes
            // "7,9" or "9,7", because HashSet has no fixed order. An empty set sends an empty
            // string.
            for (String a : renrilio_ids) {
                tmp.append(a);
                if (i < size-1)
                    tmp.append(",");
                i++;
            }

            params.put("renrilio_ids", tmp.toString());
            // Gender is left out when null or empty, and both age bounds are always sent.
            if (gender != null && !gender.equals(""))
                params.put("gender", gender);
            params.put("age_from", String.valueOf(age_from));
            params.put("age_to", String.valueOf(age_to));

            httpClient.get("renrilio/findProfiles", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.FIND_PROFILES_SUCCESS, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an anonymous SMS to phone with the given text and the static token. Unlike the other
     * request methods, it does not set isBusy to true first, although its callbacks still clear
     * it.
     */
    public void sendAnonymousSms(String phone,String message) {

        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("phone", phone);
            params.put("text", message);

            httpClient.get("invite/sendAnonymousSms", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.SEND_ANONYMOUS_SMS, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as sendAnonymousSms, but with an email address and the SEND_ANONYMOUS_EMAIL tag.
     */
    public void sendAnonymousEmail(String email,String message) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("email", email);
            params.put("text", message);

            httpClient.get("invite/sendAnonymousEmail", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.SEND_ANONYMOUS_EMAIL, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Reports the user with renrilio_id to the server and notifies observers with SEND_REPORT on
     * success.
     */
    public void sendReport(String renrilio_id) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("renrilio_id", renrilio_id);

            httpClient.get("user/report", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.SEND_REPORT, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Forwards a purchase receipt and its signature to the server for crediting. Failures are
     * tagged ADD_CREDITS_ERROR so observers can handle purchases apart from connection errors.
     */
    public void addCredits(String receipt_data, String signature) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("receipt_data", receipt_data);
            params.put("signature", signature);

            httpClient.get("user/AddCreditsAndroid", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.ADD_CREDITS, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The error body may be null here, like the other failure handlers that pass
                    // errorResponse directly.
                    requestSuccess(ResponseType.ADD_CREDITS_ERROR, errorResponse);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Takes longitude before latitude, the reverse of the order in which they are put into the
     * parameters, so callers must mind the argument order.
     */
    public void geoLocationUpdate(double longitude, double latitude) {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            // String.valueOf on a double gives dot-decimal text, so 52.5 is sent as "52.5".
            params.put("latitude", String.valueOf(latitude).replace(",", "."));
            params.put("longitude", String.valueOf(longitude).replace(",", "."));

            httpClient.get("geoLocation/update", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        requestSuccess(ResponseType.GEO_UPDATE, response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                   requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the users list for geolocation with the static token and logs the start and the HTTP
     * status at error level under the tag "geo".
     */
    public void geoLocationUserList() {
        isBusy = true;
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);

            Log.e("geo", "get user list");

            httpClient.get("geoLocation/userList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    requestSuccess(ResponseType.GEO_USER_LIST, response);

                    Log.e("geo", "success" + String.valueOf(statusCode));
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    requestSuccess(ResponseType.CONNECTION_ERROR, errorResponse);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this overload also carries failures: it delivers whatever JSON it is
     * given, including null error bodies.
     */
    private void requestSuccess(ResponseType type, JSONObject result) {
        // Cleared before notifying, so an observer that starts a new request from its update
        // callback sets isBusy to true again rather than having it reset afterwards.
        isBusy = false;
        DataResponse apiResponse = new DataResponse(type);
        apiResponse.jsonObject = result;
        // Observable only notifies after setChanged; without it the observers would never hear
        // about the response. notifyObservers then calls each observer on the current thread.
        setChanged();
        notifyObservers(apiResponse);
    }
    /**
     * Used when there is no JSON error body, so observers find the text in DataResponse.message
     * and a null jsonObject.
     */
    private void requestSuccess(ResponseType type, String result) {
        isBusy = false;
        DataResponse apiResponse = new DataResponse(type);
        apiResponse.message = result;
        setChanged();
        notifyObservers(apiResponse);
    }

    /**
     * The only overload that fills status; userRegister's failure path uses it so that observers
     * can act on the HTTP code.
     */
    private void requestSuccess(ResponseType type, JSONObject result, int status) {
        isBusy = false;
        DataResponse apiResponse = new DataResponse(type);
        apiResponse.jsonObject = result;
        apiResponse.status = status;
        setChanged();
        notifyObservers(apiResponse);
    }

}
