/*
 * Sends analytics to Mixpanel through the shared instance returned by Globals.getMixPanelInstance.
 * Sign-up aliases the user id, and sign-in identifies the people profile with it. Both then
 * register super properties from Globals.getCurrentUserInfo and track an event with email, name,
 * login type and a first/last name split. Super properties include the account creation day, the
 * kid count and, for a born selected kid, the age in days. Exceptions are printed and swallowed in
 * the sign-up, sign-in, identity, alias, trackEvent and trackCharge paths. trackScreenOpening and
 * registerSuperProperties(JSONObject) have no handler, and
 * registerSuperProperties(CurrentUserInfo) catches only JSONException.
 */
package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;

import br.com.torvatix.babygram.Enums.LoginTypeEnum;
import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Model.Kid;
import br.com.torvatix.babygram.Model.User;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    /**
     * Property keys placed in event, profile and super-property JSON objects.
     */
    public static final String STR_ANALYTICS_PROP_CATEGORY = "Category";
    public static final String STR_ANALYTICS_PROP_SUBCATEGORY = "Subcategory";
    public static final String STR_ANALYTICS_PROP_NAME = "Name";
    public static final String STR_ANALYTICS_PROP_ORIGIN = "Origin";
    public static final String STR_ANALYTICS_PROP_TOTAL_AMOUNT = "TotalAmount";
    public static final String STR_ANALYTICS_PROP_PHOTO_AMOUNT = "PhotoAmount";
    public static final String STR_ANALYTICS_PROP_IS_CREDIT_CARD = "IsCreditCard";
    public static final String STR_ANALYTICS_PROP_CHARGE_ERROR_CODE = "ChargeErrorCode";
    public static final String STR_ANALYTICS_PROP_CHARGE_ERROR_DETAILS = "ChargeErrorDetails";
    public static final String STR_ANALYTICS_PROP_LIFETIME_VALUE = "LifetimeValue";
    public static final String STR_ANALYTICS_PROP_LAST_ITEM_PURCHASE = "LastItemPurchase";
    /**
     * The "$"-prefixed keys are Mixpanel's reserved people properties, so they fill the profile's
     * built-in email and name fields instead of custom ones.
     */
    public static final String STR_ANALYTICS_PROP_EMAIL = "$email";
    public static final String STR_ANALYTICS_PROP_FIRST_NAME = "$first_name";
    public static final String STR_ANALYTICS_PROP_LAST_NAME = "$last_name";
    public static final String STR_ANALYTICS_PROP_USER_NAME = "$name";
    public static final String STR_ANALYTICS_PROP_USER_SINCE = "UserSince";
    public static final String STR_ANALYTICS_PROP_KIDS_COUNT = "KidsCount";
    public static final String STR_ANALYTICS_PROP_CREDIT_CARD_ERRORS = "CreditCardErrors";
    public static final String STR_ANALYTICS_PROP_BANK_SLIP_ERROR = "BankSlipError";
    public static final String STR_ANALYTICS_PROP_FILE_PROVIDER = "FileProvider";
    public static final String STR_ANALYTICS_PROP_FILE_SCHEME = "FileScheme";
    public static final String STR_ANALYTICS_PROP_DOWNLOADED_PHOTOS = "DownloadedPhotos";
    public static final String STR_ANALYTICS_PROP_DELETED_PHOTOS = "DeletedPhotos";
    public static final String STR_ANALYTICS_PROP_SELECTED_PHOTOS = "SelectedPhotos";
    public static final String STR_ANALYTICS_PROP_HAS_PHOTO = "HasPhoto";
    public static final String STR_ANALYTICS_PROP_PHOTOS_COUNT = "PhotosCount";
    public static final String STR_ANALYTICS_PROP_BIRTH_DAYS = "BirthDays";
    public static final String STR_ANALYTICS_PROP_INVITEE_ID = "InviteeId";
    public static final String STR_ANALYTICS_PROP_INVITEE_NAME = "InviteeName";
    public static final String STR_ANALYTICS_PROP_INVITEE_EMAIL = "InviteeEmail";
    public static final String STR_ANALYTICS_PROP_INVITED_ID = "InvitedId";
    public static final String STR_ANALYTICS_PROP_ADDRESS_ID ="AddressId";
    public static final String STR_ANALYTICS_PROP_CREDIT_CARD_ID = "CreditCardId";
    public static final String STR_ANALYTICS_PROP_STATUS = "Status";
    public static final String STR_ANALYTICS_PROP_TYPE = "Type";
    public static final String STR_ANALYTICS_PROP_ELAPSED_TIME = "ElapsedTime";
    public static final String STR_ANALYTICS_PROP_CONTRIBUTION_ID = "ContributionId";
    public static final String STR_ANALYTICS_PROP_POST_ID = "PostId";
    public static final String STR_ANALYTICS_PROP_DISCOUNT_COUPON_CODE = "DiscountCouponCode";
    public static final String STR_ANALYTICS_PROP_DISCOUNT_COUPON_ID = "DiscountCouponId";
    public static final String STR_ANALYTICS_PROP_PHOTO_PRICE = "PhotoPrice";
    public static final String STR_ANALYTICS_PROP_SHARED_PHOTOS = "SharedPhotos";
    public static final String STR_ANALYTICS_PROP_RECEIVED_PHOTOS = "ReceivedPhotos";
    public static final String STR_ANALYTICS_PROP_IS_FROM_CONTRIBUTION = "IsFromContribution";
    public static final String STR_ANALYTICS_PROP_HAS_DESCRIPTION = "HasDescription";
    public static final String STR_ANALYTICS_PROP_SHIPPING_AND_HANDLING = "ShippingAndHandling";
    public static final String STR_ANALYTICS_PROP_DISCOUNT = "Discount";
    public static final String STR_ANALYTICS_PROP_PHOTOS_UPLOADED = "PhotosUploaded";
    public static final String STR_ANALYTICS_PROP_GESTATION_DAYS = "GestationDays";
    public static final String STR_ANALYTICS_PROP_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON =
            "HasFirstCreditCardPurchaseCoupon";
    public static final String STR_ANALYTICS_PROP_IAM_TITLE = "IamTitle";
    public static final String STR_ANALYTICS_PROP_IAM_MESSAGE = "IamMessage";
    public static final String STR_ANALYTICS_PROP_IAM_PHOTO = "IamPhoto";
    public static final String STR_ANALYTICS_PROP_IAM_EXPIRY_DATE = "IamExpiryDate";
    public static final String STR_ANALYTICS_PROP_ORDER_ID = "OrderId";

    /**
     * Page names. Any of them can be passed to trackScreenOpening, which uses the string itself as
     * the event name.
     */
    public static final String STR_ANALYTICS_PAGE_LOGIN = "LoginPage";
    public static final String STR_ANALYTICS_PAGE_NEW_USER = "NewUserPage";
    public static final String STR_ANALYTICS_PAGE_FORGOT_PASSWORD = "ForgotPasswordPage";
    public static final String STR_ANALYTICS_PAGE_MOMENT_SELECTOR = "MomentSelectorPage";
    public static final String STR_ANALYTICS_PAGE_TIMELINE = "TimelinePage";
    public static final String STR_ANALYTICS_PAGE_PRINT_ORDERS = "PrintOrdersPage";
    public static final String STR_ANALYTICS_PAGE_PHOTO_MANAGER = "PhotoManagerPage";
    public static final String STR_ANALYTICS_PAGE_EDIT_POST_DESCRIPTION = "EditPostDescriptionPage";
    public static final String STR_ANALYTICS_PAGE_EDIT_KID = "EditKidPage";
    public static final String STR_ANALYTICS_PAGE_EDIT_POST = "EditPostPage";
    public static final String STR_ANALYTICS_PAGE_POST_CONTRIBUTIONS = "PostContributionsPage";
    public static final String STR_ANALYTICS_PAGE_SPLASH_SCREEN = "SplashScreenPage";
    public static final String STR_ANALYTICS_PAGE_TUTORIAL_FIRST = "TutorialFirstPage";
    public static final String STR_ANALYTICS_PAGE_TUTORIAL_SECOND = "TutorialSecondPage";
    public static final String STR_ANALYTICS_PAGE_TUTORIAL_THIRD = "TutorialThirdPage";
    public static final String STR_ANALYTICS_PAGE_ABOUT = "AboutPage";
    public static final String STR_ANALYTICS_PAGE_CREDIT_CARD = "CreditCardPage";
    public static final String STR_ANALYTICS_PAGE_ADDRESS = "AddressPage";
    public static final String STR_ANALYTICS_PAGE_KID_SELECTOR = "KidSelectorPage";
    public static final String STR_ANALYTICS_PAGE_RELATIONSHIPS = "RelationshipsPage";
    public static final String STR_ANALYTICS_PAGE_POST_PREVIEW = "PostPreviewPage";
    public static final String STR_ANALYTICS_PAGE_ORDER_PREVIEW = "OrderPreviewPage";
    public static final String STR_ANALYTICS_PAGE_ORDER_CONFIRMATION = "OrderConfirmationPage";
    public static final String STR_ANALYTICS_PAGE_ORDER_SUCCESS = "OrderSuccessPage";
    public static final String STR_ANALYTICS_PAGE_IN_APP_MESSAGE = "InAppMessagePage";

    /**
     * Event names passed as the first argument to Mixpanel track, either directly or through
     * trackEvent.
     */
    public static final String STR_ANALYTICS_EVENT_PUSH_NOTIFICATION = "Push Notification";
    public static final String STR_ANALYTICS_EVENT_OPEN_IN_APP_MESSAGE = "Open In-app Message";
    public static final String STR_ANALYTICS_EVENT_SIGN_UP = "Sign Up";
    public static final String STR_ANALYTICS_EVENT_SIGN_IN = "Sign In";
    public static final String STR_ANALYTICS_EVENT_EDIT_POST_DESCRIPTION = "Edit Post Description";
    public static final String STR_ANALYTICS_EVENT_CONTRIBUTION_ACCEPTED = "Contribution Accepted";
    public static final String STR_ANALYTICS_EVENT_CONTRIBUTION_REJECTED = "Contribution Rejected";
    public static final String STR_ANALYTICS_EVENT_RELATIONSHIP_ACCEPTED = "Relationship Accepted";
    public static final String STR_ANALYTICS_EVENT_RELATIONSHIP_REJECTED = "Relationship Rejected";
    public static final String STR_ANALYTICS_EVENT_RELATIONSHIP_INVITE = "Relationship Invite";
    public static final String STR_ANALYTICS_EVENT_SAVE_ADDRESS = "Save Address";
    public static final String STR_ANALYTICS_EVENT_SAVE_CREDIT_CARD = "Save Credit Card";
    public static final String STR_ANALYTICS_EVENT_OPEN_BANK_SLIP_SCREEN = "Open Bank Slip Screen";
    public static final String STR_ANALYTICS_EVENT_OPEN_ORDER_REVIEW_SCREEN = "Open Order Review Screen";
    public static final String STR_ANALYTICS_EVENT_OPEN_ORDER_PREVIEW_SCREEN = "Open Order Preview Screen";
    public static final String STR_ANALYTICS_EVENT_PRINT_ORDER = "Print Order";
    public static final String STR_ANALYTICS_EVENT_CONTRIBUTIONS = "Contributions";
    public static final String STR_ANALYTICS_EVENT_UPLOAD_PHOTOS = "Upload Photos";
    public static final String STR_ANALYTICS_EVENT_SHARE_PHOTOS = "Share Photos";
    public static final String STR_ANALYTICS_EVENT_DOWNLOAD_PHOTOS = "Download Photos";
    public static final String STR_ANALYTICS_EVENT_DELETE_PHOTOS = "Delete Photos";
    public static final String STR_ANALYTICS_EVENT_SHARED_PHOTOS_RECEIVED = "Shared Photos Received";
    public static final String STR_ANALYTICS_EVENT_FACEBOOK_SHARE = "Facebook Share";
    public static final String STR_ANALYTICS_EVENT_PUBLISH_POST = "Publish Post";
    public static final String STR_ANALYTICS_EVENT_TAG_KIDS = "Tag Kids";

    /**
     * Parses the server's creation timestamp: date, 'T', time with milliseconds, then a general
     * time zone. Locale.ENGLISH keeps parsing independent of the device locale.
     */
    private static final SimpleDateFormat createdAtFormatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH);
    /**
     * Serves two purposes: it parses kid birthdates, and it formats the UserSince value as a plain
     * yyyy-MM-dd day.
     */
    private static final SimpleDateFormat birthdateFormatter =
            new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Sends an empty property object, so the event carries only the registered super properties.
     */
    public static void trackScreenOpening(String screenName) {
        MixpanelAPI mixpanel = Globals.getMixPanelInstance();
        JSONObject props = new JSONObject();
        mixpanel.track(screenName, props);
    }

    public static void trackSignUp(User user) {
        try {
            MixpanelAPI mixpanel = Globals.getMixPanelInstance();
            // The alias is created, with a kids count of 0 on the profile, before the super
            // properties are registered and the Sign Up event is tracked.
            setUserAlias(mixpanel, user.getId(), user.getEmail());

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();
            AnalyticsHelper.registerSuperProperties(currentUserInfo);

            JSONObject props = new JSONObject();
            props.put(STR_ANALYTICS_PROP_EMAIL, user.getEmail());
            props.put(STR_ANALYTICS_PROP_USER_NAME, user.getName());
            // The login type is chosen by the access token. A null or empty token gives
            // LoginTypeEnum.Email, and any token gives LoginTypeEnum.Facebook.
            props.put(STR_ANALYTICS_PROP_TYPE,
                    TextUtils.isEmpty(user.getAccess_token()) ?
                        LoginTypeEnum.Email.getTypeName() :
                        LoginTypeEnum.Facebook.getTypeName());
            // For example, "Ana Maria Souza" has its first space at 3, giving first name "Ana" and
            // last name "Maria Souza". A name starting with a space gets index 0, which fails the
            // > 0 test, so the whole name becomes the first name. A null or empty name gives -1.
            int firstSpaceIndex = TextUtils.isEmpty(user.getName()) ? -1 : user.getName().indexOf(" ");
            if (firstSpaceIndex > 0) {
                String firstName = user.getName().substring(0, firstSpaceIndex);
                String lastName = user.getName().substring(firstSpaceIndex + 1);
                props.put(STR_ANALYTICS_PROP_FIRST_NAME, firstName);
                props.put(STR_ANALYTICS_PROP_LAST_NAME, lastName);
            }
            else {
                // Used for a single-word name, an empty or null name, or a leading space; no last
                // name is sent in these cases.
                String firstName = user.getName();
                props.put(STR_ANALYTICS_PROP_FIRST_NAME, firstName);
            }
            mixpanel.track(AnalyticsHelper.STR_ANALYTICS_EVENT_SIGN_UP, props);
        }
        catch (JSONException je) { je.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Mirrors trackSignUp, but identifies the existing profile with the given kidsCount instead of
     * creating an alias, then tracks Sign In.
     */
    public static void trackSignIn(User user, int kidsCount) {
        try {
            MixpanelAPI mixpanel = Globals.getMixPanelInstance();
            setUserIdentity(mixpanel, user.getId(), user.getEmail(), kidsCount);

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();
            AnalyticsHelper.registerSuperProperties(currentUserInfo);

            JSONObject props = new JSONObject();
            props.put(STR_ANALYTICS_PROP_EMAIL, user.getEmail());
            props.put(STR_ANALYTICS_PROP_USER_NAME, user.getName());
            props.put(STR_ANALYTICS_PROP_TYPE,
                    TextUtils.isEmpty(user.getAccess_token()) ?
                            LoginTypeEnum.Email.getTypeName() :
                            LoginTypeEnum.Facebook.getTypeName());
            // The name split matches trackSignUp: text before the first space becomes the first
            // name, and the rest becomes the last name.
            int firstSpaceIndex = TextUtils.isEmpty(user.getName()) ? -1 : user.getName().indexOf(" ");
            if (firstSpaceIndex > 0) {
                String firstName = user.getName().substring(0, firstSpaceIndex);
                String lastName = user.getName().substring(firstSpaceIndex + 1);
                props.put(STR_ANALYTICS_PROP_FIRST_NAME, firstName);
                props.put(STR_ANALYTICS_PROP_LAST_NAME, lastName);
            }
            else {
                String firstName = user.getName();
                props.put(STR_ANALYTICS_PROP_FIRST_NAME, firstName);
            }
            mixpanel.track(STR_ANALYTICS_EVENT_SIGN_IN, props);
        }
        catch (JSONException je) { je.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Ties the people profile to the numeric user id as a string and passes the same id to
     * ParseHelper.updateUserId. It then stores the email and kids count on the profile. A null
     * Mixpanel instance skips all of it.
     */
    private static void setUserIdentity(MixpanelAPI mixPanel, int userId, String userEmail, int kidsCount) {
        if (mixPanel != null) {
            try {
                mixPanel.getPeople().identify(String.valueOf(userId));
                ParseHelper.updateUserId(userId);
                JSONObject props = new JSONObject();
                props.put(STR_ANALYTICS_PROP_EMAIL, userEmail);
                props.put(STR_ANALYTICS_PROP_KIDS_COUNT, kidsCount);
                mixPanel.getPeople().set(props);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Aliases the current Mixpanel identity to the user id, with null as the original id. It also
     * passes the id to ParseHelper and sets the email with a kids count fixed at 0, since a newly
     * signed-up user has no kids yet.
     */
    private static void setUserAlias(MixpanelAPI mixPanel, int userId, String userEmail) {
        if (mixPanel != null) {
            try {
                mixPanel.alias(String.valueOf(userId), null);
                ParseHelper.updateUserId(userId);
                JSONObject props = new JSONObject();
                props.put(STR_ANALYTICS_PROP_EMAIL, userEmail);
                props.put(STR_ANALYTICS_PROP_KIDS_COUNT, 0);
                mixPanel.getPeople().set(props);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Registers nothing when the object is null or has no keys, so an empty object never reaches
     * Mixpanel. Registered keys are attached to every later tracked event.
     */
    public static void registerSuperProperties(JSONObject props) {
        if (props != null && props.length() > 0) {
            MixpanelAPI mixpanel = Globals.getMixPanelInstance();
            mixpanel.registerSuperProperties(props);
        }
    }

    public static void trackEvent(String eventName, String origin) {
        trackEvent(eventName, origin, null);
    }

    /**
     * The caller's props object is modified: Origin is written into it before tracking. A null
     * props gets a fresh object, so the two-argument overload sends only Origin plus the super
     * properties.
     */
    public static void trackEvent(String eventName, String origin, JSONObject props) {
        try {
            MixpanelAPI mixpanel = Globals.getMixPanelInstance();
            if (props == null) props = new JSONObject();
            props.put(STR_ANALYTICS_PROP_ORIGIN, origin);
            mixpanel.track(eventName, props);
        }
        catch (JSONException je) { je.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Records the charge on the people profile, adds the same amount to LifetimeValue and stamps
     * LastItemPurchase with the current UTC time as an ISO string. For example, two charges of
     * 29.9 raise LifetimeValue by 59.8.
     */
    public static void trackCharge(double chargeValue, JSONObject props) {
        try {
            MixpanelAPI mixpanel = Globals.getMixPanelInstance();
            mixpanel.getPeople().trackCharge(chargeValue, props);
            mixpanel.getPeople().increment(STR_ANALYTICS_PROP_LIFETIME_VALUE, chargeValue);
            mixpanel.getPeople().set(STR_ANALYTICS_PROP_LAST_ITEM_PURCHASE, (new DateTime(DateTimeZone.UTC)).toString());
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds the super properties from the current user's data and registers them through the
     * JSONObject overload. An unparsable or empty creation date leaves UserSince as "".
     */
    public static void registerSuperProperties(CurrentUserInfo currentUserInfo) {
        try {
            Date createdAt = getDateFromString(currentUserInfo.getCreatedAt(), createdAtFormatter);
            JSONObject props = new JSONObject();
            props.put(STR_ANALYTICS_PROP_EMAIL, currentUserInfo.getUserEmail());
            props.put(STR_ANALYTICS_PROP_USER_NAME, currentUserInfo.getUserName());
            props.put(STR_ANALYTICS_PROP_USER_SINCE, getFormattedDate(createdAt, birthdateFormatter));
            props.put(STR_ANALYTICS_PROP_KIDS_COUNT, currentUserInfo.getKids().size());
            // A selected kid id of 0 or below means no kid is selected, so BirthDays is skipped.
            // The loop checks every kid and does not stop at the first match.
            if (currentUserInfo.getSelectedKidId() > 0) {
                ArrayList<Kid> kids = currentUserInfo.getKids();
                for (Kid kid : kids) {
                    if (kid.getId() == currentUserInfo.getSelectedKidId()) {
                        DateTime today = DateTime.now();
                        // Only born kids get BirthDays. An unborn kid, or a born kid with an empty
                        // or unparsable birthdate, leaves the key out.
                        if (kid.getWas_born()) {
                            Date birthdate = getDateFromString(kid.getBirthdate(), birthdateFormatter);
                            if (birthdate != null) {
                                DateTime dtBithdate = new DateTime(birthdate);
                                // daysBetween(today, birthdate) is negative for a past birthdate,
                                // so abs gives the age. For example, a birthdate 10 whole days ago
                                // gives -10, which is sent as 10.
                                props.put(STR_ANALYTICS_PROP_BIRTH_DAYS,
                                        Math.abs(Days.daysBetween(today, dtBithdate).getDays()));
                            }
                        }
                    }
                }
            }
            AnalyticsHelper.registerSuperProperties(props);
        }
        catch (JSONException je) { je.printStackTrace(); }
    }

    /**
     * Returns null for a null or empty string, or when the formatter cannot parse it. The
     * ParseException is printed rather than thrown.
     */
    private static Date getDateFromString(String dateString, SimpleDateFormat formatter) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(dateString))
                date = formatter.parse(dateString);
        } catch (ParseException e) { e.printStackTrace(); }
        return date;
    }

    /**
     * Returns "" for a null date. Because of this, a missing creation date still produces a
     * UserSince key, with an empty value.
     */
    private static String getFormattedDate(Date date, SimpleDateFormat formatter) {
        String formattedDate = "";
        if (date != null) formattedDate = formatter.format(date);
        return formattedDate;
    }
}
