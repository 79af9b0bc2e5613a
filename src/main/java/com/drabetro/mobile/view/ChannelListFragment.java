/*
 * Each instance is created through newInstance, and onCreateView reads those arguments back to
 * pick the adapter. News and special channels also get a slide header. Loads run in LoadTask: a
 * first page also fetches slides, replaces the list and shows the header, while later pages are
 * appended. Both kinds of load end in finishRefresh, which closes the refresh indicators and sets
 * whether more pages remain. Taps on slides and rows go through openDetail, with a content type
 * chosen per item class.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.adapter.BaseNewsAdapter;
import com.drabetro.mobile.adapter.NewsListAdapter;
import com.drabetro.mobile.adapter.NewsPageSlidesAdapter;
import com.drabetro.mobile.adapter.NewsVideoAdapter;
import com.drabetro.mobile.adapter.PictureListAdapter;
import com.drabetro.mobile.adapter.SpecialPage_imagesAdapter;
import com.drabetro.mobile.adapter.TopicListAdapter;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.DrabeTroListItem;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.NewsSlide;
import com.drabetro.mobile.model.SlideList;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list page of one channel in the home pagers: news (slides on top), picture groups, videos
 * or special topics (slides on top). Pull down reloads page 1, scrolling to the end loads the next
 * page; a tap opens the item's detail screen.
 */
public class ChannelListFragment extends Fragment {
    /**
     * These are the channel kinds passed to newInstance. Any value other than the first three gets
     * the topic list adapter.
     */
    public static final String TYPE_NEWS = "app:news";
    public static final String TYPE_PICTURE = "app:picture";
    public static final String TYPE_VIDEO = "app:video";
    public static final String TYPE_SPECIAL = "app:special";

    private Activity activity;
    private String type;
    private int classId;
    private PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * This is the backing list handed to the adapter. This class changes it only in onCreateView
     * and onPostExecute.
     */
    private final List<ListItem> items = new ArrayList<ListItem>();
    private BaseNewsAdapter adapter;
    private TopicGallery gallery;
    private TextView slideTitle;
    private View header;
    /**
     * These hold the slides of the last load that returned any. The gallery listeners index into
     * whichever list matches the type.
     */
    private List<NewsSlide> newsSlides;
    private List<ListItem> topicSlides;

    public static ChannelListFragment newInstance(String type, ChannelInfo channel) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        // The channel's category id becomes the classId used for the cache, the slides and the
        // topic filter.
        args.putInt("classid", channel.getCategoryId());
        args.putString("name", channel.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        type = getArguments().getString("type");
        classId = getArguments().getInt("classid");
        View view = inflater.inflate(R.layout.adapter_channel_list, container, false);
        refreshList = (PullToRefreshListView) view.findViewById(R.id.adapter_channel_list);
        // Pull-up loading is off and scroll loading is on, so next pages arrive through
        // onPullUpToRefresh.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        if (TYPE_NEWS.equals(type) || TYPE_SPECIAL.equals(type)) {
            header = inflater.inflate(R.layout.adapter_slide_header, listView, false);
            gallery = (TopicGallery) header.findViewById(R.id.adapter_slide_gallery);
            slideTitle = (TextView) header.findViewById(R.id.adapter_slide_title);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // The selected slide's title is shown under the gallery. The position indexes
                    // the list that the current gallery adapter was built from.
                    slideTitle.setText(TYPE_NEWS.equals(type) ? newsSlides.get(position).getTitle()
                            : ((ImageItem) topicSlides.get(position)).getTitle());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (TYPE_NEWS.equals(type)) {
                        NewsSlide slide = newsSlides.get(position);
                        openDetail(slide.getContentId(), slide.getContentType(), slide);
                    } else {
                        // Topic slides always open as content type 10, with no item extra.
                        openDetail(((ImageItem) topicSlides.get(position)).getContentId(), 10, null);
                    }
                }
            });
            // The header stays hidden until a load returns at least one slide.
            header.setVisibility(View.GONE);
            listView.addHeaderView(header);
        }
        if (TYPE_NEWS.equals(type)) {
            // the first page cached by the last load shows until the network answers
            items.addAll(ChannelDao.getListCache(activity, classId, "news"));
            adapter = new NewsListAdapter(activity, items, classId);
        } else if (TYPE_PICTURE.equals(type)) {
            adapter = new PictureListAdapter(activity, items, classId);
        } else if (TYPE_VIDEO.equals(type)) {
            // Video rows open their detail themselves.
            adapter = new NewsVideoAdapter(activity, items, classId, type, getArguments().getString("name"));
        } else {
            // the placeholder column (category 0) lists all topics
            adapter = new TopicListAdapter(activity, activity, items, classId == 0 ? "" : String.valueOf(classId));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // ListView positions count the header, so with the slide header, row 0 gives index
                // -1 and is ignored. The upper check skips rows past the items.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= items.size()) {
                    return;
                }
                ListItem item = items.get(index);
                if (item instanceof NewsArticle) {
                    openDetail(((NewsArticle) item).getContentId(), ((NewsArticle) item).getContentType(), (NewsArticle) item);
                } else if (item instanceof DrabeTroListItem) {
                    // Items of this class always open as content type 2.
                    openDetail(((DrabeTroListItem) item).getContentId(), 2, (DrabeTroListItem) item);
                } else if (item instanceof ImageItem) {
                    // Image items open as content type 10 and, like topic slides, carry no item
                    // extra. Items of any other class do nothing here.
                    openDetail(((ImageItem) item).getContentId(), 10, null);
                }
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(false);
            }
        });
        // Starts a pull-down refresh as soon as the view is built, so page 1 loads without any
        // user action.
        refreshList.doPullRefreshing(true, 300);
        return view;
    }

    /** Opens the detail screen of the content type; item goes along when the screen reads one. */
    private void openDetail(int contentId, int contentType, DrabeTroItemBase item) {
        Intent intent = new Intent();
        intent.putExtra("contentid", contentId);
        intent.putExtra("offlilne", !AppUtils.isNetworkAvailable(activity)); // without a network the detail reads its offline package
        // Topic and image items pass null, so their intent carries only the id.
        if (item != null) {
            intent.putExtra("mDrabeTroItemBase", item);
        }
        ShareNavUtils.openDetailByType(activity, intent, contentType);
        ShareNavUtils.applyTransition(activity, 0);
    }

    private void load(boolean firstPage) {
        // Without a network no task runs. The indicators are still closed and more data stays
        // allowed, so the user can retry.
        if (AppUtils.isNetworkAvailable(activity)) {
            new LoadTask(firstPage).execute();
        } else {
            AppUtils.showToast(activity, getString(R.string.net_isnot_response));
            finishRefresh(true);
        }
    }

    private void finishRefresh(boolean hasMore) {
        // Both indicators are completed because either direction may have started this load.
        refreshList.onPullDownRefreshComplete();
        refreshList.onPullUpRefreshComplete();
        refreshList.setHasMoreData(hasMore);
        // The last-updated label shows the time of this attempt, whether it succeeded or not.
        refreshList.setLastUpdatedLabel(DateUtil.formatTime(System.currentTimeMillis()));
    }

    private class LoadTask extends AsyncTask<Void, Void, List<ListItem>> {
        private final boolean firstPage;
        /**
         * These are filled only during a first-page load, so onPostExecute leaves the header alone
         * after a next-page load.
         */
        private SlideList slideList;
        private List<ListItem> specialSlides;

        LoadTask(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            try {
                if (firstPage && TYPE_NEWS.equals(type)) {
                    // If this call throws ApiException, the page itself is not loaded either.
                    slideList = DrabeTro.getApiClient().getSlides(classId, "slide_" + classId, "");
                } else if (firstPage && TYPE_SPECIAL.equals(type)) {
                    specialSlides = DrabeTro.getApiClient().getSpecialSlidesByClass(activity, "", classId);
                }
                // The adapter makes the paged request itself, with null passed as its argument.
                return firstPage ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
            } catch (ApiException e) {
                e.printStackTrace();
                // Null marks a failed load. The list keeps its items, and more data is turned off.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ListItem> result) {
            // Only one of the two lists is set, depending on the type. A missing or empty slide
            // list keeps the previous header and gallery adapter.
            if (slideList != null && slideList.getSlides().size() > 0) {
                newsSlides = slideList.getSlides();
                gallery.setAdapter(new NewsPageSlidesAdapter(activity, activity, newsSlides));
                header.setVisibility(View.VISIBLE);
            } else if (specialSlides != null && specialSlides.size() > 0) {
                topicSlides = specialSlides;
                gallery.setAdapter(topicSlidesAdapter());
                header.setVisibility(View.VISIBLE);
            }
            // An empty or failed first page keeps the current items, so the cached news stays on
            // screen.
            if (result != null && result.size() > 0) {
                if (firstPage) {
                    items.clear();
                    // After page 1 replaces the list, the adapter's page is reset to 2.
                    adapter.setPage(2);
                }
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
            // An empty or failed page turns off further scroll loading until a later load
            // succeeds.
            finishRefresh(result != null && result.size() > 0);
        }
    }

    /** SpecialPage_imagesAdapter reads a static list; each call points it at this page's slides. */
    private BaseAdapter topicSlidesAdapter() {
        // Every method that reads the list reassigns it first, so several fragments showing topic
        // slides each draw their own slides.
        return new SpecialPage_imagesAdapter(activity, activity, topicSlides) {
            @Override
            public int getCount() {
                items = topicSlides;
                return super.getCount();
            }

            @Override
            public Object getItem(int position) {
                items = topicSlides;
                return super.getItem(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                items = topicSlides;
                return super.getView(position, convertView, parent);
            }
        };
    }
}
