/*
 * Declares the REST operations of one remote service as an annotated interface, which the AWS API
 * Gateway mobile SDK turns into an HTTP client. For each annotated method, the SDK joins the
 * service endpoint with the operation path and uses the given verb. Parameters marked header,
 * query or path are placed by their name. An unannotated model argument is sent as the JSON body,
 * and a non-void result is unmarshalled into the named model type. Most calls send a uuid header,
 * and the study and flashcard calls also send an x-token header.
 */
package aws;

import aws.model.AudienceOne;
import aws.model.DeviceToken;
import aws.model.ExecuteResult;
import aws.model.FlashcardFavoriteItem;
import aws.model.FlashcardLog;
import aws.model.Log;
import aws.model.ManabiData;
import aws.model.ResAppStartItemInfo;
import aws.model.ResFlashcardFavoriteList;
import aws.model.ResFlashcardLogList;
import aws.model.ResNotificationLIst;
import aws.model.ResStudyHistoryList;
import aws.model.ResStudySummary;
import aws.model.ResStudySummaryTotal;
import aws.model.StudyItem;
import aws.model.TimerKyoukaMst;
import aws.model.Totalloginday;
import aws.model.UserOpinion;
import aws.model.Uuid;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * Every operation path below is appended to this base endpoint, so changing it moves all calls at
 * once.
 */
@Service(endpoint = "https://api-gateway.example/v1")
public interface ManabiAPIClient {
    /**
     * The uuid goes in a request header and appVersion in the query string.
     */
    @Operation(path = "/appStartItemInfo", method = "GET")
    ResAppStartItemInfo appStartItemInfoGet(@Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "query", name = "appVersion") String appVersion);

    /**
     * Each OPTIONS method sends no body, returns nothing and only mirrors the verb on an existing
     * path.
     */
    @Operation(path = "/appStartItemInfo", method = "OPTIONS")
    void appStartItemInfoOptions();

    @Operation(path = "/audienceone", method = "OPTIONS")
    void audienceoneOptions();

    /**
     * Because the method is void, any response body is discarded, and unlike most POSTs it sends
     * no uuid header.
     */
    @Operation(path = "/audienceone", method = "POST")
    void audienceonePost(AudienceOne audienceOne);

    @Operation(path = "/Authorizer", method = "OPTIONS")
    void authorizerOptions();

    /**
     * Takes no arguments, so no uuid header is sent, and it returns a Uuid model.
     */
    @Operation(path = "/createUuid", method = "GET")
    Uuid createUuidGet();

    @Operation(path = "/createUuid", method = "OPTIONS")
    void createUuidOptions();

    @Operation(path = "/deviceTokenForAndroid", method = "OPTIONS")
    void deviceTokenForAndroidOptions();

    /**
     * Has the same signature as deviceTokenPost, and the two differ only in the path they hit.
     */
    @Operation(path = "/deviceTokenForAndroid", method = "POST")
    ExecuteResult deviceTokenForAndroidPost(DeviceToken deviceToken, @Parameter(location = "header", name = "uuid") String uuid);

    @Operation(path = "/deviceToken", method = "OPTIONS")
    void deviceTokenOptions();

    @Operation(path = "/deviceToken", method = "POST")
    ExecuteResult deviceTokenPost(DeviceToken deviceToken, @Parameter(location = "header", name = "uuid") String uuid);

    /**
     * Has no Operation annotation, so the caller builds the whole ApiRequest and gets back the raw
     * ApiResponse without model unmarshalling.
     */
    ApiResponse execute(ApiRequest apiRequest);

    /**
     * A FlashcardFavoriteItem body is sent with the DELETE, and the same item type is used by the
     * POST on this path.
     */
    @Operation(path = "/flashcard/favorite", method = "DELETE")
    ExecuteResult flashcardFavoriteDelete(FlashcardFavoriteItem flashcardFavoriteItem, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/flashcard/favorite", method = "GET")
    ResFlashcardFavoriteList flashcardFavoriteGet(@Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/flashcard/favorite", method = "OPTIONS")
    void flashcardFavoriteOptions();

    @Operation(path = "/flashcard/favorite", method = "POST")
    ExecuteResult flashcardFavoritePost(FlashcardFavoriteItem flashcardFavoriteItem, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    /**
     * Sends both identifying headers and no body, and returns the flashcard log list.
     */
    @Operation(path = "/flashcard", method = "GET")
    ResFlashcardLogList flashcardGet(@Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/flashcard", method = "OPTIONS")
    void flashcardOptions();

    @Operation(path = "/flashcard", method = "POST")
    ExecuteResult flashcardPost(FlashcardLog flashcardLog, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/log", method = "OPTIONS")
    void logOptions();

    /**
     * Sends only the Log body, with no uuid or x-token header.
     */
    @Operation(path = "/log", method = "POST")
    ExecuteResult logPost(Log log);

    @Operation(path = "/manabiData", method = "OPTIONS")
    void manabiDataOptions();

    @Operation(path = "/manabiData", method = "POST")
    ExecuteResult manabiDataPost(ManabiData manabiData, @Parameter(location = "header", name = "uuid") String uuid);

    /**
     * Every query value is a String, including isLogin. Argument order does not matter, because
     * binding goes by each parameter's name and location.
     */
    @Operation(path = "/notifications", method = "GET")
    ResNotificationLIst notificationsGet(@Parameter(location = "query", name = "grade") String grade, @Parameter(location = "query", name = "schoolCode") String schoolCode, @Parameter(location = "query", name = "isLogin") String isLogin, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "query", name = "platform") String platform);

    @Operation(path = "/notifications", method = "OPTIONS")
    void notificationsOptions();

    @Operation(path = "/studyHistory", method = "DELETE")
    ExecuteResult studyHistoryDelete(StudyItem studyItem, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    /**
     * The Java parameters list limit and offset before from and to, but the path template reads
     * from/to/limit/offset. This still works because each value is placed by its name. For
     * example, from "a", to "b", limit "10" and offset "0" yield /studyHistory/a/b/10/0.
     */
    @Operation(path = "/studyHistory/{from}/{to}/{limit}/{offset}", method = "GET")
    ResStudyHistoryList studyHistoryFromToLimitOffsetGet(@Parameter(location = "path", name = "limit") String limit, @Parameter(location = "path", name = "offset") String offset, @Parameter(location = "path", name = "from") String from, @Parameter(location = "path", name = "to") String to, @Parameter(location = "query", name = "kyouka") String kyouka, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "query", name = "confident") String confident, @Parameter(location = "header", name = "x-token") String xToken);

    /**
     * The OPTIONS variant still needs all four path values to build a concrete URL, though its
     * parameter order differs again from the GET.
     */
    @Operation(path = "/studyHistory/{from}/{to}/{limit}/{offset}", method = "OPTIONS")
    void studyHistoryFromToLimitOffsetOptions(@Parameter(location = "path", name = "limit") String limit, @Parameter(location = "path", name = "offset") String offset, @Parameter(location = "path", name = "to") String to, @Parameter(location = "path", name = "from") String from);

    @Operation(path = "/studyHistory", method = "OPTIONS")
    void studyHistoryOptions();

    /**
     * PATCH, POST and DELETE on /studyHistory all take a StudyItem body plus both headers, so only
     * the HTTP verb tells the server which action to take.
     */
    @Operation(path = "/studyHistory", method = "PATCH")
    ExecuteResult studyHistoryPatch(StudyItem studyItem, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/studyHistory", method = "POST")
    ExecuteResult studyHistoryPost(StudyItem studyItem, @Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    /**
     * from and to fill the path, while unit and kyouka travel as query parameters alongside both
     * headers.
     */
    @Operation(path = "/studyHistory/summary/{from}/{to}", method = "GET")
    ResStudySummary studyHistorySummaryFromToGet(@Parameter(location = "path", name = "from") String from, @Parameter(location = "path", name = "to") String to, @Parameter(location = "query", name = "unit") String unit, @Parameter(location = "header", name = "x-token") String xToken, @Parameter(location = "query", name = "kyouka") String kyouka, @Parameter(location = "header", name = "uuid") String uuid);

    @Operation(path = "/studyHistory/summary/{from}/{to}", method = "OPTIONS")
    void studyHistorySummaryFromToOptions(@Parameter(location = "path", name = "to") String to, @Parameter(location = "path", name = "from") String from);

    /**
     * The literal segment total sits where the {from}/{to} template expects variables, so it is
     * declared as a separate operation.
     */
    @Operation(path = "/studyHistory/summary/total", method = "GET")
    ResStudySummaryTotal studyHistorySummaryTotalGet(@Parameter(location = "header", name = "uuid") String uuid, @Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/studyHistory/summary/total", method = "OPTIONS")
    void studyHistorySummaryTotalOptions();

    /**
     * Needs only the uuid header and returns a TimerKyoukaMst model.
     */
    @Operation(path = "/timerkyoukamst", method = "GET")
    TimerKyoukaMst timerkyoukamstGet(@Parameter(location = "header", name = "uuid") String uuid);

    @Operation(path = "/timerkyoukamst", method = "OPTIONS")
    void timerkyoukamstOptions();

    /**
     * Sends only the x-token header, with no uuid.
     */
    @Operation(path = "/totalloginday", method = "GET")
    Totalloginday totallogindayGet(@Parameter(location = "header", name = "x-token") String xToken);

    @Operation(path = "/totalloginday", method = "OPTIONS")
    void totallogindayOptions();

    @Operation(path = "/userOpinionImageUpload", method = "OPTIONS")
    void userOpinionImageUploadOptions();

    /**
     * Has no body parameter, so the POST carries only the uuid header.
     */
    @Operation(path = "/userOpinionImageUpload", method = "POST")
    ExecuteResult userOpinionImageUploadPost(@Parameter(location = "header", name = "uuid") String uuid);

    @Operation(path = "/userOpinion", method = "OPTIONS")
    void userOpinionOptions();

    /**
     * Unlike the image upload above, this POST sends a UserOpinion body along with the uuid
     * header.
     */
    @Operation(path = "/userOpinion", method = "POST")
    ExecuteResult userOpinionPost(UserOpinion userOpinion, @Parameter(location = "header", name = "uuid") String uuid);
}
