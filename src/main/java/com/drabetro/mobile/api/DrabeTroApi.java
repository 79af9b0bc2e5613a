/*
 * Wraps the server's mobile HTTP API in one process-wide object. init creates the instance and
 * sets the static host, path and context. buildUri turns an app, controller and action into an
 * https URL, and execute adds the common client parameters, sends the request and turns transport
 * failures into ApiException with localized text. Most public methods set a URI on one of two
 * shared static builders (a plain requester for reads, a form requester for submissions), add
 * their own parameters, execute, check the JSON "state" flag and wrap "data" in a model object.
 * List methods also keep paging state through ChannelDao or AppUtils and cache raw first-page
 * responses, so init must run before any call.
 */
package com.drabetro.mobile.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.DrabeTroContent;
import com.drabetro.mobile.model.DrabeTroListItem;
import com.drabetro.mobile.model.ActionItem;
import com.drabetro.mobile.model.ActivityContent;
import com.drabetro.mobile.model.SignUpDetailData;
import com.drabetro.mobile.model.Province;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CommentDetail;
import com.drabetro.mobile.model.CommentResult;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.LinkContent;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.LiveDetail;
import com.drabetro.mobile.model.LiveItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.model.SlideList;
import com.drabetro.mobile.model.SpecialTopic;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.model.SurveyInfo;
import com.drabetro.mobile.model.UploadResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.VideoDetail;
import com.drabetro.mobile.model.VideoItem;
import com.drabetro.mobile.model.VoteInfo;
import com.drabetro.mobile.model.VoteSeccode;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.model.WeiboComments;
import com.drabetro.mobile.model.WeiboItem;
import com.drabetro.mobile.model.WeiboResult;
import com.drabetro.mobile.model.changyan.CommentListResp;
import com.drabetro.mobile.http.FormRequestBuilder;
import com.drabetro.mobile.http.RequestBuilder;
import com.drabetro.mobile.http.HttpRequestBuilder;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiEmptyDataException;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.UploadException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.cmsview.SingleEditView;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FilePart;
import com.drabetro.mobile.util.HttpUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.drabetro.mobile.group.Md5Util;

/**
 * api接口的调用
 */
public class DrabeTroApi {
    /**
     * Used only to resolve localized error strings and the app version name. It is replaced by
     * each constructor, so it holds the context from the most recent init.
     */
    private static Context context;
    /**
     * The authority part of every URL built by buildUri. It stays null until a constructor or
     * setHost runs.
     */
    private static String host;
    /**
     * Appended with appendEncodedPath, so it must already be URL-encoded, for example
     * "mobile/index.php".
     */
    private static String path;
    /**
     * Reassigned on every init call; getInstance returns whatever the last init stored, or null if
     * init has never run.
     */
    private static DrabeTroApi instance;
    /**
     * Shared by every submitting method, such as votes, comments, login and the reporting forms.
     * Each method calls setUri before addParam, so the order setUri, addParam, execute has to be
     * kept when adding a new call.
     */
    private static FormRequestBuilder formRequester;
    /**
     * Shared by every read method. It is recreated by each constructor, so code holding a
     * reference from before a re-init keeps the old builder.
     */
    private static HttpRequestBuilder requester;

    /**
     * Default setup used when init is called with isreset false: the built-in authority and the
     * "mobile/index.php" path.
     */
    private DrabeTroApi(Context context) {
        setContext(context);
        setHost("api.news.example");
        setPath("mobile/index.php");
        formRequester = new FormRequestBuilder();
        requester = new HttpRequestBuilder();
    }

    /**
     * Setup used when init is called with isreset true. host and path come straight from the
     * caller's array.
     */
    private DrabeTroApi(String host, String path, Context context) {
        setContext(context);
        setHost(host);
        setPath(path);
        formRequester = new FormRequestBuilder();
        requester = new HttpRequestBuilder();
    }

    public static Uri.Builder buildUri(String app, String controller, String action) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority(host);
        builder.appendEncodedPath(path);
        builder.appendQueryParameter("app", app);
        builder.appendQueryParameter("controller", controller);
        builder.appendQueryParameter("action", action);
        // ApiState.update runs each time a URI is built, so it also runs for calls that later
        // fail. getChangyanComments builds its URI directly and never reaches this line.
        ApiState.update();
        return builder;
    }

    /**
     * Returns null until init has run at least once.
     */
    public static DrabeTroApi getInstance() {
        return instance;
    }

    /**
     * isreset chooses between the built-in endpoint and a caller-supplied one. When isreset is
     * true, host must hold at least two elements: index 0 is the authority and index 1 is the
     * encoded path. Each call replaces the static state and both builders.
     */
    public static DrabeTroApi init(Context context, boolean isreset, String[] host) {
        if (!isreset) {
            instance = new DrabeTroApi(context);
        } else {
            instance = new DrabeTroApi(host[0], host[1], context);
        }
        return instance;
    }

    /**
     * Central send step for every builder-based call. It stamps the common parameters, sends, and
     * turns network failures into ApiException carrying a localized message. The raw Object from
     * send is returned and callers cast it to String. JSON parsing errors are not handled here;
     * each caller handles its own.
     */
    private static Object execute(RequestBuilder request) throws ApiException, HttpErrorException {
        try {
            // These three fixed parameters, plus thumbsize, are added to every request that goes
            // through execute, on top of the method's own parameters.
            request.addParam("version", "6.0.0");
            request.addParam("type", "mobile");
            request.addParam("phonetype", "android");
            // A positive screen width from DrabeTro is sent as the thumbnail size. Zero or a negative value
            // falls back to 480, so a value of 0 never reaches the server.
            int thumbSize = DrabeTro.getScreenWidth();
            if (thumbSize > 0) {
                request.addParam("thumbsize", thumbSize + "");
            } else {
                request.addParam("thumbsize", "480");
            }
            // This is the only place a builder request is actually sent. The uploads go through
            // HttpUploader instead and never pass through here.
            return request.send();
        } catch (ClientProtocolException e1) {
            throw new ApiException(e1.getMessage());
        } catch (HttpErrorException e) {
            // A non-success HTTP response becomes the "host not found" string. This conversion
            // stops HttpErrorException from leaving execute.
            throw new ApiException(context.getString(R.string.host_not_find));
        } catch (IOException e) {
            // Any other I/O failure, such as a timeout or no connection, becomes the "network not
            // responding" string.
            throw new ApiException(context.getString(R.string.net_not_response));
        }
    }

    /**
     * Static setter. It changes the context used for error strings by every later call, not only
     * calls on a new instance.
     */
    public static void setContext(Context context) {
        DrabeTroApi.context = context;
    }

    /**
     * Takes effect on the next buildUri, because URLs are built fresh on each call.
     */
    public static void setHost(String host) {
        DrabeTroApi.host = host;
    }

    /**
     * The value is appended as already-encoded path text, so slashes inside it separate path
     * segments.
     */
    public static void setPath(String path) {
        DrabeTroApi.path = path;
    }

    /**
     * Loads the app menu list. The raw response is saved before the state flag is read, so
     * AppUtils keeps even a false-state response. Returns the parsed items, or null on a false
     * state or HTTP error.
     */
    public ArrayList<AppItem> getAppIndex(Activity activity) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "index", "app");
        requester.setUri(uri);
        ArrayList<AppItem> list = new ArrayList<>();
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            // Saving happens before getBoolean("state"), so a body without "state" is still stored
            // before the JSONException turns into ApiException.
            AppUtils.saveAppList(activity, json);
            boolean result = map.getBoolean("state");
            if (result) {
                JSONArray array = null;
                try {
                    array = map.getJSONArray("data");
                    int arraylen = array.length();
                    // The empty-array exception is caught by the inner catch below, so a true
                    // state with an empty "data" array returns an empty list rather than failing.
                    if (arraylen == 0) {
                        throw new ApiEmptyDataException();
                    }
                    // Always true at this point, because an empty array has already thrown above.
                    if (arraylen != 0) {
                        for (int i = 0; i < arraylen; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AppItem item = new AppItem(jsonObject);
                            // Entries typed "app:weibo" are dropped. For example, three entries
                            // whose second is "app:weibo" give a list of two.
                            if (!"app:weibo".equals(item.getType())) {
                                list.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    // an empty or broken list returns the items read so far
                }
                return list;
            }
        } catch (HttpErrorException e) {
            // The exception is only logged, so control falls through to the null return below.
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e1) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        // Reached on a false state or after an HttpErrorException.
        return null;
    }

    /**
     * Fetches slides for one category. The whole response object, the catid, the cache name and
     * the fixed type "app:news" go to SlideList, which does its own parsing.
     */
    public SlideList getSlides(int catid, final String cachename, final String time) throws ApiException {
        SlideList contentListResult = null;
        Uri.Builder uri = buildUri("mobile", "content", "slide");
        requester.setUri(uri);
        requester.addParam("catid", catid);
        requester.addParam("time", time);
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            boolean result = map.getBoolean("state");
            if (result) {
                // The full response map is passed, not just "data", so SlideList can read any
                // top-level field it needs.
                contentListResult = new SlideList(map, catid, cachename, "app:news");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        // Null after an HttpErrorException, otherwise the built SlideList.
        return contentListResult;
    }

    /**
     * Loads one page of a category's article list without touching page info or caches. A false
     * state returns an empty list here, while the other list methods return null.
     */
    public List<ListItem> getContentList(Activity activity, int catId, int page, String tagword, String time) throws ApiException {
        List<ListItem> data = new ArrayList<>();
        Uri.Builder uri = buildUri("mobile", "content", "index");
        requester.setUri(uri);
        requester.addParam("catid", catId);
        requester.addParam("page", page);
        requester.addParam("time", time);
        // tagword is sent as keyword, next to catid, page and time.
        requester.addParam("keyword", tagword);
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            boolean result = map.getBoolean("state");
            // "time" is read before "state" is checked, so a response without "time" raises
            // ApiException even when state is false.
            String newtime_news = map.getString("time");
            if (result) {
                // "data" is read as a string and parsed again. For an array value, getString
                // returns the array's JSON text, which JSONArray then parses.
                JSONArray array = new JSONArray(map.getString("data"));
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Each NewsArticle is stamped with the category and the server time of this
                    // response.
                    NewsArticle item = new NewsArticle(array.getJSONObject(i), catId, newtime_news);
                    data.add(item);
                }
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Paged variant of getContentList. It reads the stored PageInfo for (catId, "app:news"),
     * updates it from the response, and saves it back only on a true state. Page 1 with items also
     * replaces the category's cached list.
     */
    public List<ListItem> getContentListPaged(Activity activity, int catId, int page, String tagword, String time, String cachename) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "content", "index");
        requester.setUri(uri);
        requester.addParam("catid", catId);
        requester.addParam("page", page);
        requester.addParam("time", time);
        requester.addParam("keyword", tagword);
        List<ListItem> data = new ArrayList<>();
        // The PageInfo is loaded before the request, so it holds the previous page state that the
        // updates below change.
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, catId, "app:news");
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String newtime_news = map.getString("time");
            boolean result = map.getBoolean("state");
            // These first-page fields are set even when state turns out false, but they are only
            // saved inside the true-state branch.
            if (page == 1) {
                pageInfo.setTime(newtime_news);
                pageInfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    NewsArticle item = new NewsArticle(array.getJSONObject(i), catId, newtime_news);
                    data.add(item);
                }

                // Page bookkeeping: a non-empty page records itself, an empty one records the page
                // before it. For example, asking for page 3 and getting no items stores page 2, so
                // the next "load more" asks for page 3 again.
                if (data.size() > 0) {
                    pageInfo.setPage(page);
                    if (page == 1) {
                        // Only the first page is written to the list cache, under the caller's
                        // cachename, so the cache always holds the newest first page.
                        ChannelDao.saveListCache(activity, data, catId, cachename);
                    }
                } else {
                    pageInfo.setPage(page - 1);
                }
                // "more" is stored on every true-state page. firstPageMore above is set only on
                // page 1.
                pageInfo.setMore(map.getBoolean("more"));
                ChannelDao.savePageInfo(activity, catId, pageInfo, "app:news");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            // Here malformed JSON returns null instead of throwing, so a missing "time" or "more"
            // also leads to null.
            return null;
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Loads picture groups without a classification. PageInfo starts empty here rather than from
     * ChannelDao. Page 1 takes its time from the response. Later pages copy the time saved under
     * "last_request_group_pic_time" by an earlier call, so page 1 must have been loaded first for
     * that value to exist.
     */
    public List<DrabeTroListItem> getPictureList(Activity activity, int currentPage, String lastTime) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "picture", "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        List<DrabeTroListItem> list = new ArrayList<>();
        PageInfo pageInfo = new PageInfo();
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            if (currentPage == 1) {
                pageInfo.setTime(time);
                // Only a true-state first page is stored as the raw first-page cache.
                if (map.getBoolean("state")) {
                    AppUtils.saveCache(activity, json, "first_page_group_info");
                }
            } else {
                // Keeps the first page's time across later pages, so every page after the first
                // carries the same stored time.
                pageInfo.setTime(AppUtils.loadPageInfo(activity, "last_request_group_pic_time").getTime());
            }
            boolean result = map.getBoolean("state");
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Items still get this response's own time, not the stored one.
                    DrabeTroListItem item = new DrabeTroListItem(array.getJSONObject(i), time);
                    list.add(item);
                }
                if (list.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // The page info lives in AppUtils under this key, not in ChannelDao.
                AppUtils.savePageInfo(activity, pageInfo, "last_request_group_pic_time");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return list;
    }

    /**
     * Picture list filtered by classification. When classifyId is -1 the classifyid parameter is
     * left out, but -1 is still used as the ChannelDao key for reading and saving the page info.
     */
    public List<ListItem> getPictureListByClass(Activity activity, int page, String lastTime, int classifyId) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "picture", "index");
        requester.setUri(uri);
        requester.addParam("page", page);
        requester.addParam("time", lastTime);
        if (classifyId != -1) {
            requester.addParam("classifyid", classifyId);
        }
        List<ListItem> data = new ArrayList<>();
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, classifyId, "app:picture");
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (page == 1) {
                pageInfo.setTime(time);
                pageInfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // classifyId is passed into each item as well as into the page info key.
                    DrabeTroListItem item = new DrabeTroListItem(array.getJSONObject(i), time, classifyId);
                    data.add(item);
                }
                if (data.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // Saved under the same (classifyId, "app:picture") key it was read from, so the
                // next call continues from this state.
                ChannelDao.savePageInfo(activity, classifyId, pageInfo, "app:picture");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Uploads one file per request, in list order. The returned ids follow the same order. A JSON
     * or DataException stops the loop and returns the ids collected so far. A missing file or an
     * I/O error throws UploadException instead, and the ids gathered up to that point are dropped.
     */
    public List<Integer> uploadFiles(List<File> files) throws UploadException {
        // An empty input list gives an empty id list without any network call.
        List<Integer> ids = new ArrayList<>();
        try {
            int size = files.size();
            FilePart part;
            for (int i = 0; i < size; i++) {
                // A fresh URI is built for each file, so ApiState.update runs once per upload.
                Uri.Builder uri = buildUri("mobile", "upload", "upload");
                // Each file goes in the multipart field "file1" under its own file name, with a
                // generic binary content type.
                part = new FilePart(new FileInputStream(files.get(i)), files.get(i).getName(), "file1", "application/octet-stream");
                formRequester.setUri(uri);
                // The upload is sent through HttpUploader using the URI string, so execute's
                // common parameters are not added.
                String json = HttpUploader.upload(uri.toString(), part);
                JSONObject map = new JSONObject(json);
                UploadResult result = new UploadResult(map);
                // The server's id for each file is appended in upload order, so ids line up with
                // the input list.
                ids.add(result.getId());
            }
        } catch (FileNotFoundException e) {
            throw new UploadException("file not found!");
        } catch (IOException e) {
            throw new UploadException("file upload faild");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Submits a report with location and extra form fields. Images are uploaded first and their
     * ids joined into the "image" parameter. Any failure in that step sends an empty image value
     * and the report still goes out.
     */
    public SubmitResult submitBaoliaoWithLocation(String subject, String description, String position, List<SingleEditView> list, List<File> file, String video) throws ApiException {
        SubmitResult result = null;
        StringBuilder builder = new StringBuilder();
        List<Integer> uploadList = null;
        try {
            uploadList = uploadFiles(file);
            int size = uploadList.size();
            // Joins the ids with commas and no trailing comma. For example, [12, 7, 30] gives
            // "12,7,30", a single id gives "12", and no ids give "".
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    builder.append(uploadList.get(i));
                } else {
                    builder.append(uploadList.get(i) + ",");
                }
            }
        } catch (Exception e) {
            builder = null;
        }
        Uri.Builder uri = buildUri("mobile", "baoliao", "baoliao");
        formRequester.setUri(uri);
        // A null or empty video is still sent as an empty "video" parameter, so the field is
        // always present.
        if (!AppUtils.isEmpty(video)) {
            formRequester.addParam("video", video);
        } else {
            formRequester.addParam("video", "");
        }
        // builder is null after an upload failure; both that case and an empty join send image as
        // "".
        if (builder != null && !AppUtils.isEmpty(builder.toString())) {
            formRequester.addParam("image", builder.toString());
        } else {
            formRequester.addParam("image", "");
        }
        formRequester.addParam("content", description);
        formRequester.addParam("title", subject);
        formRequester.addParam("location", position);
        // Each SingleEditView adds one form field named by its getParam. A null or empty list adds
        // nothing.
        if (!AppUtils.isNull(list) && list.size() != 0) {
            for (SingleEditView se : list) {
                formRequester.addParam(se.getParam(), se.getValue());
            }
        }
        Object json = null;
        try {
            // execute sends the form with the common version, type, phonetype and thumbsize fields
            // added.
            json = execute(formRequester);
            JSONObject map = new JSONObject((String) json);
            result = new SubmitResult(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * Same flow as submitBaoliaoWithLocation, but with contact fields instead of location and
     * extra fields. tel is sent as "phone".
     */
    public SubmitResult submitBaoliao(String subject, String description, String name, String tel, String email, List<File> picFile, String video) throws ApiException {
        SubmitResult result = null;
        StringBuilder builder = new StringBuilder();
        List<Integer> uploadList = null;
        try {
            uploadList = uploadFiles(picFile);
            int size = uploadList.size();
            // Comma join of uploaded ids, the same as in the location variant. For example, [5, 9]
            // gives "5,9".
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    builder.append(uploadList.get(i));
                } else {
                    builder.append(uploadList.get(i) + ",");
                }
            }
        } catch (Exception e) {
            builder = null;
        }
        Uri.Builder uri = buildUri("mobile", "baoliao", "baoliao");
        formRequester.setUri(uri);
        if (!AppUtils.isEmpty(video)) {
            formRequester.addParam("video", video);
        } else {
            formRequester.addParam("video", "");
        }
        if (builder != null && !AppUtils.isEmpty(builder.toString())) {
            formRequester.addParam("image", builder.toString());
        } else {
            formRequester.addParam("image", "");
        }
        formRequester.addParam("content", description);
        formRequester.addParam("title", subject);
        // name, email and tel go out as name, email and phone after the content and title fields.
        formRequester.addParam("name", name);
        formRequester.addParam("email", email);
        formRequester.addParam("phone", tel);
        Object json = null;
        try {
            json = execute(formRequester);
            JSONObject map = new JSONObject((String) json);
            result = new SubmitResult(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * Loads one page of comments for a topic. Page info is read and saved under the fixed key -6
     * plus the topic id as text and "app:comment", so each topic has its own "more" flag. Unlike
     * the other list methods, the page number is not recorded.
     */
    public List<ListItem> getCommentList(Activity activity, int topicId, int page, String time) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "comment", "index");
        requester.setUri(uri);
        requester.addParam("topicid", topicId);
        requester.addParam("page", page);
        requester.addParam("time", time);
        List<ListItem> data = new ArrayList<>();
        // This overload takes the topic id as a string key. The save below uses the same -6, topic
        // and type values so the read and write match.
        PageInfo pageinfo = ChannelDao.getPageInfo(activity, -6, topicId + "", "app:comment");
        try {
            Object json = execute(requester);
            // The response is turned into text with toString instead of a cast.
            JSONObject map = new JSONObject(json.toString());
            boolean result = map.getBoolean("state");
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    CommentDetail item = new CommentDetail(array.getJSONObject(i));
                    data.add(item);
                }
                // Only "more" is updated; page and time stay as previously stored.
                pageinfo.setMore(map.getBoolean("more"));
                ChannelDao.savePageInfo(activity, -6, pageinfo, topicId + "", "app:comment");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Weibo comments are fetched with a lastid and lasttime cursor instead of a page number. The
     * whole response map goes to WeiboComments.
     */
    public WeiboComments getWeiboComments(String id, String lastId, String lastTime) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "weibo", "comments");
        requester.setUri(uri);
        requester.addParam("id", id);
        requester.addParam("lastid", lastId);
        requester.addParam("lasttime", lastTime);
        WeiboComments result = null;
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                result = new WeiboComments(map);
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * One list loader for activities, surveys and votes. contentType picks the controller and also
     * keys the page info and tags each ActionItem. contentType must not be null, because equals is
     * called on it.
     */
    public List<ListItem> getClassifiedList(Activity activity, int currentPage, String lastTime, int classifyId, String contentType) throws ApiException {
        // Any contentType other than the three listed falls back to the "activity" controller,
        // while keeping its own value as the page-info key.
        String controller = "activity";
        if (contentType.equals("app:activity")) {
            controller = "activity";
        } else if (contentType.equals("app:survey")) {
            controller = "survey";
        } else if (contentType.equals("app:vote")) {
            controller = "vote";
        }
        Uri.Builder uri = buildUri("mobile", controller, "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        // Sent as text, and sent even when it is -1, unlike the picture and video filters.
        requester.addParam("classifyid", classifyId + "");
        List<ListItem> list = new ArrayList<>();
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, classifyId, contentType);
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (currentPage == 1) {
                pageInfo.setTime(time);
                pageInfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Items carry the response time, the classification and the caller's
                    // contentType.
                    ActionItem item = new ActionItem(array.getJSONObject(i), time, classifyId, contentType);
                    list.add(item);
                }
                if (list.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // Saved under (classifyId, contentType), the same key read above.
                ChannelDao.savePageInfo(activity, classifyId, pageInfo, contentType);
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return list;
    }

    /**
     * Live list paging, kept under the fixed ChannelDao key -7 with "app:live". A true-state first
     * page is also cached raw as "first_page_live_info".
     */
    public List<ListItem> getLiveList(Activity activity, int currentPage, String lastTime) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "live", "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        List<ListItem> list = new ArrayList<>();
        PageInfo pageinfo;
        pageinfo = ChannelDao.getPageInfo(activity, -7, "app:live");
        // Starts empty so it has a value before the response is parsed.
        String time = "";
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (currentPage == 1) {
                pageinfo.setTime(time);
                if (result) {
                    // Only a successful first page replaces the live first-page cache.
                    AppUtils.saveCache(activity, json, "first_page_live_info");
                }
                pageinfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Each LiveItem is stamped with this response's time.
                    LiveItem item = new LiveItem(array.getJSONObject(i), time);
                    list.add(item);
                }
                if (list.size() > 0) {
                    pageinfo.setPage(currentPage);
                } else {
                    pageinfo.setPage(currentPage - 1);
                }
                pageinfo.setMore(map.getBoolean("more"));
                // Written under the same -7 and "app:live" key it was read from.
                ChannelDao.savePageInfo(activity, -7, pageinfo, "app:live");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return list;
    }

    /**
     * resultType 0 loads surveys and 1 loads votes. Any other value leaves uri null, which is then
     * passed to setUri, so only 0 and 1 are valid. Page info is read through AppUtils by
     * resultType but saved through ChannelDao under -3 with "app:survey" or -2 with "app:vote".
     */
    public List<ListItem> getSurveyOrVoteList(Activity activity, int currentPage, String lastTime, int resultType) throws ApiException {
        Uri.Builder uri = null;
        switch (resultType) {
            case 0:
                uri = buildUri("mobile", "survey", "index");
                break;
            case 1:
                uri = buildUri("mobile", "vote", "index");
                break;
        }
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        List<ListItem> list = new ArrayList<>();
        PageInfo pageInfo = AppUtils.getPageInfo(activity, resultType);
        List<ListItem> lst = null;
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            // Here firstPageMore is set only when the first page succeeds, while the time is set
            // even on a false state.
            if (currentPage == 1) {
                pageInfo.setTime(time);
                if (result) {
                    switch (resultType) {
                        case 0:
                            AppUtils.saveCache(activity, json, "first_page_survey_info");
                            break;
                        case 1:
                            AppUtils.saveCache(activity, json, "first_page_vote_info");
                            break;
                    }
                    pageInfo.setFirstPageMore(map.getBoolean("more"));
                }
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Survey and vote entries are both built as NewsArticle with this response's
                    // time.
                    NewsArticle item = new NewsArticle(array.getJSONObject(i), time);
                    list.add(item);
                }
                if (list.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // The save keys follow resultType: 0 saves under -3 and "app:survey", 1 under -2
                // and "app:vote".
                switch (resultType) {
                    case 0:
                        ChannelDao.savePageInfo(activity, -3, pageInfo, "app:survey");
                        break;
                    case 1:
                        ChannelDao.savePageInfo(activity, -2, pageInfo, "app:vote");
                        break;
                }
                lst = list;
            } else {
                lst = null;
            }
        } catch (HttpErrorException e) {
            // lst is still null here, so an HTTP error returns null.
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        // Returns the list on a true state and null otherwise.
        return lst;
    }

    /**
     * Returns the whole response object, so the caller must read state and message itself. The
     * captcha id goes out as seccode and the typed captcha code as sessionid.
     */
    public JSONObject vote(int id, String optionIds, String userAuth, String captchaId, String captchaCode) throws ApiException {
        // Uses the form builder, so the vote goes out as a form submission with the common
        // parameters added by execute.
        Uri.Builder uri = buildUri("mobile", "vote", "vote");
        formRequester.setUri(uri);
        formRequester.addParam("contentid", id);
        // optionIds is passed through as one string, so several options must already be joined by
        // the caller.
        formRequester.addParam("optionid", optionIds);
        formRequester.addParam("userauth", userAuth);
        formRequester.addParam("seccode", captchaId);
        formRequester.addParam("sessionid", captchaCode);
        JSONObject map = null;
        try {
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * Returns the "data" object as LinkContent, null on a false state, or null after an HTTP
     * error.
     */
    public LinkContent getLinkContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "link", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        LinkContent detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new LinkContent(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Submits survey answers. Each ChoiceCallback can add up to two form fields: its key and value
     * when both are non-empty, and its extra key and extra value when both are non-empty. For
     * example, a callback with key "q1", value "2" and an empty extra value adds only q1=2.
     */
    public SubmitResult submitSurvey(int id, String userauth, ArrayList<ChoiceCallback> choiceCallback) throws ApiException {
        SubmitResult result = null;
        Uri.Builder uri = buildUri("mobile", "survey", "answer");
        formRequester.setUri(uri);
        formRequester.addParam("contentid", id);
        formRequester.addParam("userauth", userauth);
        int size = choiceCallback.size();
        for (int i = 0; i < size; i++) {
            if (!AppUtils.isEmpty(choiceCallback.get(i).getKey()) && !AppUtils.isEmpty(choiceCallback.get(i).getValue())) {
                // Logs the emptiness check before each field is added. At this point the result is
                // always false, because the condition above has already ruled an empty value out.
                AppUtils.log("Tool.isStringDataNull(filedsParams.get(i).getValue()" + AppUtils.isEmpty(choiceCallback.get(i).getValue()));
                formRequester.addParam(choiceCallback.get(i).getKey(), choiceCallback.get(i).getValue());
            }
            // The extra pair is checked on its own, so it can be sent even when the main pair was
            // skipped.
            if (!AppUtils.isEmpty(choiceCallback.get(i).getExtraKey()) && !AppUtils.isEmpty(choiceCallback.get(i).getExtraValue())) {
                formRequester.addParam(choiceCallback.get(i).getExtraKey(), choiceCallback.get(i).getExtraValue());
            }
        }
        Object json = null;
        try {
            json = execute(formRequester);
            JSONObject map = new JSONObject((String) json);
            result = new SubmitResult(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }


    /**
     * Requests a password reset by username and email. The server's answer is wrapped in
     * SubmitResult, which the caller reads for the outcome.
     */
    public SubmitResult getPassword(String username, String email) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "getpassword");
        formRequester.setUri(uri);
        formRequester.addParam("username", username);
        formRequester.addParam("email", email);
        SubmitResult result = null;
        Object json = null;
        try {
            json = execute(formRequester);
            JSONObject map = new JSONObject((String) json);
            result = new SubmitResult(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * Sends user feedback along with the app version from AppUtils and the platform release.
     */
    public SubmitResult sendFeedback(String userAuth, String text, final String email, final String systemVersionStr) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "index", "feedback");
        formRequester.setUri(uri);
        formRequester.addParam("userauth", userAuth);
        formRequester.addParam("content", text);
        formRequester.addParam("email", email);
        formRequester.addParam("app_version", AppUtils.getVersionName(context));
        // The release is appended directly. For example, release "10" becomes "Android10".
        formRequester.addParam("system_version", "Android" + Build.VERSION.RELEASE);
        Object content = null;
        SubmitResult rtnObj = null;
        try {
            content = execute(formRequester);
            JSONObject map = new JSONObject((String) content);
            rtnObj = new SubmitResult(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return rtnObj;
    }

    /**
     * The event live detail is parsed into ArticleItem from "data". A false state returns null.
     */
    public ArticleItem getEventLiveContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "eventlive", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        String json = null;
        ArticleItem detail = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new ArticleItem(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Video list filtered by classification. As with pictures, -1 drops the classifyid parameter
     * but is still the page-info key under "app:video".
     */
    public List<ListItem> getVideoList(Activity activity, int currentPage, String lastTime, int classifyId) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "video", "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        if (classifyId != -1) {
            requester.addParam("classifyid", classifyId + "");
        }
        List<ListItem> data = new ArrayList<>();
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, classifyId, "app:video");
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (currentPage == 1) {
                pageInfo.setTime(time);
                pageInfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Each VideoItem gets the response time and the classification.
                    VideoItem item = new VideoItem(array.getJSONObject(i), time, classifyId);
                    data.add(item);
                }
                if (data.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // Saved under the same classifyId and "app:video" key it was read from.
                ChannelDao.savePageInfo(activity, classifyId, pageInfo, "app:video");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Loads the list of provinces for the weather city picker. The raw response is saved before
     * parsing, so even a false-state or malformed body ends up stored.
     */
    public ArrayList<Province> getWeatherList(Activity activity) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "weather", "index");
        requester.setUri(uri);
        ArrayList<Province> data = new ArrayList<>();
        try {
            String json = (String) execute(requester);
            // Stored before the JSONObject is built, so the save happens even when parsing then
            // fails.
            AppUtils.saveWeatherCities(activity, json);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Each Province is built from one entry of the "data" array.
                    Province item = new Province(array.getJSONObject(i));
                    data.add(item);
                }
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e1) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Returns the survey detail from "data", or null on a false state or an HTTP error.
     */
    public SurveyInfo getSurveyContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "survey", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        SurveyInfo detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new SurveyInfo(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Unfiltered topic list, kept under the fixed ChannelDao key -5 with "app:special". A
     * true-state first page is also cached raw as "first_page_special_info".
     */
    public List<ListItem> getSpecialList(Activity activity, int currentPage, String lastTime) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "special", "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        List<ListItem> list = new ArrayList<>();
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, -5, "app:special");
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (currentPage == 1) {
                pageInfo.setTime(time);
                if (result) {
                    AppUtils.saveCache(activity, json, "first_page_special_info");
                }
                pageInfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Classification 0 is passed to each item, because this list has no filter.
                    ImageItem item = new ImageItem(array.getJSONObject(i), time, 0);
                    list.add(item);
                }
                if (list.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // Stored under the same -5 key that the unfiltered list reads from.
                ChannelDao.savePageInfo(activity, -5, pageInfo, "app:special");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return list;
    }

    /**
     * Filtered topic list. It uses the classification as the page-info key, and unlike
     * getSpecialList it writes no first-page cache.
     */
    public List<ListItem> getSpecialListByClass(Activity activity, int currentPage, String lastTime, int classifyId) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "special", "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        if (classifyId != -1) {
            requester.addParam("classifyid", classifyId + "");
        }
        List<ListItem> data = new ArrayList<>();
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, classifyId, "app:special");
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (currentPage == 1) {
                pageInfo.setTime(time);
                pageInfo.setFirstPageMore(map.getBoolean("more"));
            }
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Items get the caller's classifyId instead of the 0 used by the unfiltered
                    // list.
                    ImageItem item = new ImageItem(array.getJSONObject(i), time, classifyId);
                    data.add(item);
                }
                if (data.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // The key is (classifyId, "app:special"). For -1 this is a separate entry from the
                // unfiltered list's -5.
                ChannelDao.savePageInfo(activity, classifyId, pageInfo, "app:special");
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Returns the topic detail from "data", or null on a false state or an HTTP error.
     */
    public SpecialTopic getSpecialContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "special", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        SpecialTopic detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new SpecialTopic(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Loads the topic slides. There is no paging, and a true-state response is cached raw under
     * "first_page_special_info_slide".
     */
    public List<ListItem> getSpecialSlides(Activity activity, String lastTime) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "special", "slide");
        requester.setUri(uri);
        requester.addParam("time", lastTime);
        List<ListItem> list = new ArrayList<>();
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (result) {
                AppUtils.saveCache(activity, json, "first_page_special_info_slide");
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    // Slides use classification 0 and share this response's time.
                    ImageItem item = new ImageItem(array.getJSONObject(i), time, 0);
                    list.add(item);
                }
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return list;
    }

    /**
     * Filtered slides. The cache key has no classification suffix, so the latest successful call,
     * filtered or not, decides what the slide cache holds.
     */
    public List<ListItem> getSpecialSlidesByClass(Activity activity, String lastTime, int classifyId) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "special", "slide");
        requester.setUri(uri);
        requester.addParam("time", lastTime);
        if (classifyId != -1) {
            requester.addParam("classifyid", classifyId + "");
        }
        List<ListItem> data = new ArrayList<>();
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            boolean result = map.getBoolean("state");
            if (result) {
                // Same cache key as getSpecialSlides, written on every true-state response.
                AppUtils.saveCache(activity, json, "first_page_special_info_slide");
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                for (int i = 0; i < arraylen; i++) {
                    ImageItem item = new ImageItem(array.getJSONObject(i), time, classifyId);
                    data.add(item);
                }
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Picture groups for one classification. Cache and page-info keys carry the classification as
     * a suffix. For example, classifyId 4 uses "first_page_group_info4" and
     * "last_request_group_pic_time4", and -1 uses "first_page_group_info-1".
     */
    public List<DrabeTroListItem> getPictureListGroup(Activity activity, int currentPage, String lastTime, int classifyId) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "picture", "index");
        requester.setUri(uri);
        requester.addParam("page", currentPage);
        requester.addParam("time", lastTime);
        if (classifyId != -1) {
            requester.addParam("classifyid", classifyId);
        }
        List<DrabeTroListItem> list = new ArrayList<>();
        // The initial PageInfo comes from ChannelDao, but the updated one is saved through
        // AppUtils under the suffixed key.
        PageInfo pageInfo = ChannelDao.getPageInfo(activity, classifyId, "app:picture");
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            String time = map.getString("time");
            if (currentPage == 1) {
                pageInfo.setTime(time);
                if (map.getBoolean("state")) {
                    AppUtils.saveCache(activity, json, "first_page_group_info" + classifyId);
                }
            } else {
                // Pages after the first reuse the time saved for this classification, so page 1
                // must have been loaded for this classifyId first.
                pageInfo.setTime(AppUtils.loadPageInfo(activity, "last_request_group_pic_time" + classifyId).getTime());
            }
            boolean result = map.getBoolean("state");
            if (result) {
                JSONArray array = map.getJSONArray("data");
                int arraylen = array.length();
                DrabeTroListItem pitem;
                for (int i = 0; i < arraylen; i++) {
                    // Unlike getPictureListByClass, items here are built without the
                    // classification.
                    pitem = new DrabeTroListItem(array.getJSONObject(i), time);
                    list.add(pitem);
                }
                if (list.size() > 0) {
                    pageInfo.setPage(currentPage);
                } else {
                    pageInfo.setPage(currentPage - 1);
                }
                pageInfo.setMore(map.getBoolean("more"));
                // Later calls for the same classifyId read their time back from this key.
                AppUtils.savePageInfo(activity, pageInfo, "last_request_group_pic_time" + classifyId);
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return list;

    }

    /**
     * Weibo timeline with a lastid and lasttime cursor. The whole response map is handed to
     * WeiboResult.
     */
    public WeiboResult getWeiboList(String lastId, String lastTime) throws ApiException {
        WeiboResult result = null;
        Uri.Builder uri = buildUri("mobile", "weibo", "index");
        requester.setUri(uri);
        requester.addParam("lastid", lastId);
        requester.addParam("lasttime", lastTime);
        Object json = null;
        try {
            json = execute(requester);
            JSONObject map = new JSONObject((String) json);
            if (map.getBoolean("state")) {
                result = new WeiboResult(map);
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * Returns one weibo entry parsed from "data", or null on a false state.
     */
    public WeiboItem getWeiboContent(String id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "weibo", "content");
        requester.setUri(uri);
        requester.addParam("id", id);
        WeiboItem weiboItem = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                weiboItem = new WeiboItem(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return weiboItem;
    }

    /**
     * Signs up for an activity. Each ChoiceCallback adds its key and value only when both are
     * non-empty. Unlike submitSurvey, the extra key and value are not sent here.
     */
    public SubmitResult addActivity(int contentId, String userAuth, ArrayList<ChoiceCallback> choiceCallback) throws ApiException {
        SubmitResult result = null;
        Uri.Builder uri = buildUri("mobile", "activity", "add");
        formRequester.setUri(uri);
        formRequester.addParam("contentid", contentId);
        formRequester.addParam("userauth", userAuth);
        int size = choiceCallback.size();
        for (int i = 0; i < size; i++) {
            if (!AppUtils.isEmpty(choiceCallback.get(i).getKey()) && !AppUtils.isEmpty(choiceCallback.get(i).getValue())) {
                formRequester.addParam(choiceCallback.get(i).getKey(), choiceCallback.get(i).getValue());
            }

        }
        Object json = null;
        try {
            // The form goes out with the common parameters added by execute; the SubmitResult
            // carries the server's answer.
            json = execute(formRequester);
            JSONObject map = new JSONObject((String) json);
            result = new SubmitResult(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * Returns the article detail from "data", or null on a false state or an HTTP error.
     */
    public Article getArticleContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "article", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        Article detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new Article(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }


    /**
     * The password is passed through Md5Util.md5 before it is sent. Only
     * HttpErrorException and JSONException are handled, and the raw response object is returned
     * for the caller to check.
     */
    public JSONObject login(String userName, String pwd) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "login");
        formRequester.setUri(uri);
        formRequester.addParam("username", userName);
        // Only the hash is placed in the form.
        formRequester.addParam("password", Md5Util.md5(pwd));
        JSONObject map = null;
        try {
            // The cast assumes the sender returns the body as a String, as all the other callers
            // do.
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * Registers with username, email and a hashed password only, without the mobile fields that
     * register sends. The raw response map is returned for the caller to check.
     */
    public JSONObject registerSimple(String userName, String email, String password) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "register");
        formRequester.setUri(uri);
        formRequester.addParam("username", userName);
        formRequester.addParam("email", email);
        // Hashed the same way as in login, so both calls send the same form of the password.
        formRequester.addParam("password", Md5Util.md5(password));
        JSONObject map = null;
        try {
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * smsCode goes as reg_mobile_code and mobileUserKey as mobileuserkey; the mobile number goes in the
     * mobile field.
     */
    public JSONObject register(String mobileUserKey, String username, String email, String password, String smsCode, String mobilenumber) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "register");
        formRequester.setUri(uri);
        formRequester.addParam("username", username);
        formRequester.addParam("email", email);
        formRequester.addParam("password", Md5Util.md5(password));
        // String.valueOf on a null smsCode sends the text "null" rather than leaving the field
        // out.
        formRequester.addParam("reg_mobile_code", String.valueOf(smsCode));
        formRequester.addParam("mobileuserkey", mobileUserKey);
        formRequester.addParam("mobile", mobilenumber);
        JSONObject map = null;
        try {
            // Only HttpErrorException and JSONException are handled; any ApiException from execute
            // passes straight to the caller.
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * smsCode is sent as reg_mobile_code and mobileUserKey as mobileuserkey.
     */
    public JSONObject bindMobile(String userAuth, String mobileUserKey, String smsCode, String phoneNum) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "bindmobile");
        formRequester.setUri(uri);
        formRequester.addParam("userauth", userAuth);
        // As in register, String.valueOf turns a null code into the text "null".
        formRequester.addParam("reg_mobile_code", String.valueOf(smsCode));
        formRequester.addParam("mobileuserkey", mobileUserKey);
        // Here the number goes in "mobilenumber", while register uses "mobile".
        formRequester.addParam("mobilenumber", phoneNum);
        JSONObject map = null;
        try {
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * id is sent under the "birthday " key.
     */
    public JSONObject thirdPartyLogin(String username, String id, String name, String sex, String avatar) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "thirdparty");
        formRequester.setUri(uri);
        // The remaining profile fields go under username, name, sex and avatar. Which fields the
        // caller fills depends on what the login provider returned.
        formRequester.addParam("username", username);
        formRequester.addParam("birthday ", id);
        formRequester.addParam("name", name);
        formRequester.addParam("sex", sex);
        formRequester.addParam("avatar", avatar);
        JSONObject map = null;
        try {
            // The raw response map is returned, so success and the user data are read by the
            // caller.
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * mobileUserKey is sent as mobileuserkey.
     */
    public JSONObject sendMessage(String mobileUserKey, String mobilenumber) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "sendmessage");
        formRequester.setUri(uri);
        // The same key and number are expected again by register or bindMobile when the received
        // code is submitted.
        formRequester.addParam("mobileuserkey", mobileUserKey);
        formRequester.addParam("mobilenumber", mobilenumber);
        JSONObject map = null;
        try {
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * Updates profile fields, each sent under a "user"-prefixed name, for example trueName as
     * usertruename and qq as userqq. The raw response map is returned.
     */
    public JSONObject updateMember(Activity activity, String trueName, String userAuth, String sex, String birthday, String phoneNum, String qq, String address) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "member", "update");
        formRequester.setUri(uri);
        formRequester.addParam("userauth", userAuth);
        formRequester.addParam("usertruename", trueName);
        formRequester.addParam("usersex", sex);
        formRequester.addParam("userbirthday", birthday);
        formRequester.addParam("userphone", phoneNum);
        formRequester.addParam("userqq", qq);
        formRequester.addParam("useraddress", address);
        JSONObject map = null;
        try {
            // Only HttpErrorException and JSONException are handled here; execute's ApiException
            // goes to the caller.
            String json = (String) execute(formRequester);
            map = new JSONObject(json);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return map;
    }

    /**
     * Fetches the weather for one area code and city name. On a true state it saves the raw
     * response and the current time in milliseconds before parsing "data". A false state returns
     * null without saving.
     */
    public WeatherInfo getWeather(Activity activity, String areacode, String cityname) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "weather", "weather");
        requester.setUri(uri);
        requester.addParam("weatherid", areacode);
        requester.addParam("cityname", cityname);
        WeatherInfo result = null;
        try {
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                AppUtils.saveWeather(activity, json);
                // The saved time records when this fetch succeeded, so the caller can compare it
                // with System.currentTimeMillis later.
                AppUtils.saveWeatherTime(activity, System.currentTimeMillis());
                result = new WeatherInfo(map.getJSONObject("data"));
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * DrabeTro's failure message is cleared first and set to the server's message on failure. After the
     * call it therefore holds either "" or the last failure message. The arguments map to topicid,
     * followid, anonymous, content and userauth in that order of use.
     */
    public boolean postComment(Activity activity, int topicId, String userAuth, int followId, String content, int anonymous) throws ApiException {
        // Stays false unless the server reports a true state. An HTTP error therefore also returns
        // false, but leaves the failure message empty.
        boolean isPost = false;
        DrabeTro.setFailureMessage("");
        Uri.Builder uri = buildUri("mobile", "comment", "comment");
        formRequester.setUri(uri);
        formRequester.addParam("topicid", topicId);
        formRequester.addParam("followid", followId);
        formRequester.addParam("anonymous", anonymous);
        formRequester.addParam("content", content);
        formRequester.addParam("userauth", userAuth);
        try {
            String json = (String) execute(formRequester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                isPost = true;
            } else {
                // A false-state response without "message" raises JSONException, which turns into
                // the wrong-data ApiException.
                DrabeTro.setFailureMessage(map.getString("message"));
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (Exception e1) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return isPost;
    }

    /**
     * Reads comments from an external comment service rather than the app server. There is no
     * state check: the whole response goes to CommentListResp, and a malformed body or
     * DataException leaves the result null.
     */
    public CommentListResp getChangyanComments(Activity activity, String cyid, long topicId, int pageSize, int pageIndex) throws ApiException {
        CommentListResp commentListResult = null;
        Uri.Builder uri = new Uri.Builder();
        // The full absolute URL is set as the path, so buildUri, the configured host and
        // ApiState.update are all skipped.
        uri.encodedPath("https://changyan.sohu.com/api/2/topic/comments");
        requester.setUri(uri);
        requester.addParam("client_id", cyid);
        requester.addParam("topic_id", topicId);
        requester.addParam("page_size", pageSize);
        // pageIndex is sent as page_no and pageSize as page_size, together with client_id and
        // topic_id.
        requester.addParam("page_no", pageIndex);
        try {
            // Still passes through execute, so the version, type, phonetype and thumbsize
            // parameters are added to this external request too.
            String json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            commentListResult = new CommentListResp(map);
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // a malformed response yields null
        } catch (DataException e1) {
            e1.printStackTrace();
        }
        return commentListResult;
    }

    /**
     * Returns null when state is false. The "data" object is parsed into DrabeTroContent.
     */
    public DrabeTroContent getPictureContent(int id) throws ApiException {
        // The picture detail id goes out as contentid.
        Uri.Builder uri = buildUri("mobile", "picture", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        DrabeTroContent contentDetail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                // A "data" that is missing or not an object raises JSONException and becomes the
                // wrong-data ApiException.
                contentDetail = new DrabeTroContent(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return contentDetail;
    }

    /**
     * Returns the video detail from "data", or null on a false state or an HTTP error.
     */
    public VideoDetail getVideoContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "video", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        VideoDetail detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new VideoDetail(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * This clears and sets DrabeTro's failure message the same way postComment does. The state flag is
     * copied into the result only on success, so a non-null result always has state true.
     */
    public CommentResult supportComment(Activity activity, int commentId, String userAuth) throws ApiException {
        // Cleared before the request, so a message left over from an earlier call never remains
        // after this one.
        DrabeTro.setFailureMessage("");
        CommentResult data = null;
        Uri.Builder uri = buildUri("mobile", "comment", "support");
        formRequester.setUri(uri);
        formRequester.addParam("commentid", commentId);
        formRequester.addParam("userauth", userAuth);
        try {
            String json = (String) execute(formRequester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                data = new CommentResult(map.getJSONObject("data"));
                data.setState(map.getBoolean("state"));
            } else {
                // Without a "message" field this raises JSONException, which is reported as the
                // wrong-data ApiException.
                DrabeTro.setFailureMessage(map.getString("message"));
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Works like supportComment on the report action: on failure the server message is left in the
     * DrabeTro's failure message and null is returned.
     */
    public CommentResult reportComment(Activity activity, int commentId, String userAuth) throws ApiException {
        // Same reset as supportComment, so the message reflects only this report attempt.
        DrabeTro.setFailureMessage("");
        CommentResult data = null;
        Uri.Builder uri = buildUri("mobile", "comment", "report");
        formRequester.setUri(uri);
        formRequester.addParam("commentid", commentId);
        formRequester.addParam("userauth", userAuth);
        try {
            String json = (String) execute(formRequester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                data = new CommentResult(map.getJSONObject("data"));
                // Copies the state flag, which is always true inside this branch.
                data.setState(map.getBoolean("state"));
            } else {
                DrabeTro.setFailureMessage(map.getString("message"));
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return data;
    }

    /**
     * Returns the live detail from "data", or null on a false state or an HTTP error.
     */
    public LiveDetail getLiveContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "live", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        LiveDetail detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new LiveDetail(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Loads the sign-up form data for an activity, parsed from "data" into SignUpDetailData.
     */
    public SignUpDetailData getActivitySignup(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "activity", "signup");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        SignUpDetailData detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new SignUpDetailData(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Returns the activity detail from "data", or null on a false state or an HTTP error.
     */
    public ActivityContent getActivityContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "activity", "content");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        ActivityContent detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new ActivityContent(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Returns null when state is false. The "data" object is parsed into VoteInfo.
     */
    public VoteInfo getVoteContent(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "vote", "content");
        requester.setUri(uri);
        // The vote content id goes out as contentid, which is the same name vote uses when
        // submitting.
        requester.addParam("contentid", id);
        VoteInfo detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new VoteInfo(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * Fetches the captcha data used for voting. Its values are what vote later sends as seccode
     * and sessionid.
     */
    public VoteSeccode getVoteSeccode(int id) throws ApiException {
        Uri.Builder uri = buildUri("mobile", "vote", "vote_seccode");
        requester.setUri(uri);
        requester.addParam("contentid", id);
        VoteSeccode detail = null;
        String json = null;
        try {
            json = (String) execute(requester);
            JSONObject map = new JSONObject(json);
            if (map.getBoolean("state")) {
                detail = new VoteSeccode(map.getJSONObject("data"));
            } else {
                return null;
            }
        } catch (HttpErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        } catch (DataException e) {
            throw new ApiException(context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * The file goes in form field avatar and userauth travels as a separate parameter. Upload
     * errors throw UploadException, while an unreadable or false-state response returns null.
     */
    public UserInfo uploadAvatar(File file, String userAuth) throws UploadException {
        UserInfo result = null;
        String requestURL = buildUri("mobile", "member", "avatar").toString();
        // Extra form fields sent next to the file; only userauth is included.
        Map<String, String> params = new HashMap<>();
        params.put("userauth", userAuth);
        FilePart filePart = null;
        String json = null;
        JSONObject map = null;
        try {
            filePart = new FilePart(new FileInputStream(file), file.getName(), "avatar", "application/octet-stream");
            // Sent through HttpUploader with the parameter map, so execute's common parameters are
            // not added.
            json = HttpUploader.upload(requestURL, params, filePart);
        } catch (FileNotFoundException e) {
            throw new UploadException("file not found!");
        } catch (IOException e) {
            throw new UploadException("file upload faild");
        }
        try {
            // A null json cannot reach this point, because the upload block either assigns it or
            // throws.
            map = new JSONObject(json);
            if (map.getBoolean("state")) {
                result = new UserInfo(map.getJSONObject("data"));
            } else {
                result = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads a single file under field "file1", the same as one pass of uploadFiles. Transfer
     * failures throw UploadException, while a malformed response or DataException returns null.
     */
    public UploadResult uploadFile(File file) throws UploadException {
        UploadResult result = null;
        String json = null;
        try {
            Uri.Builder uri = buildUri("mobile", "upload", "upload");
            FilePart filePart = new FilePart(new FileInputStream(file), file.getName(), "file1", "application/octet-stream");
            formRequester.setUri(uri);
            // The URI string is used directly by HttpUploader, so the request carries no version
            // or thumbsize parameters.
            json = HttpUploader.upload(uri.toString(), filePart);
        } catch (FileNotFoundException e) {
            throw new UploadException("file not found!");
        } catch (IOException e) {
            throw new UploadException("file upload faild");
        }
        try {
            JSONObject map = new JSONObject(json);
            // Unlike uploadAvatar, the response is not checked for state; the whole map goes to
            // UploadResult.
            result = new UploadResult(map);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataException e) {
            e.printStackTrace();
        }
        return result;
    }
}
