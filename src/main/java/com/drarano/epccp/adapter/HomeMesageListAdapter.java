/*
 * Turns a list of JSON strings into home-screen message rows and opens a target when a row is
 * tapped. getView reads each string's numeric "style" field, maps the string with Gson onto the
 * matching EMessageStyle1 to EMessageStyle7 bean, and inflates that style's layout with title,
 * content and zero, one or three images. Images load through one shared BitmapUtils, and each
 * request carries a CustomBitmapLoadCallBack that clears the cache for its URL and retries once on
 * failure. The bean is stored as the tag of the row's clickable layout, and the shared click
 * listener reads it back. It opens the message URL in a viewer when it starts with an http or
 * https scheme, and otherwise starts HomeMessageDetailActivity with the bean's text and picture
 * values as extras.
 */
package com.drarano.epccp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.drarano.epccp.R;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle1;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle2;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle3;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle4;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle5;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle6;
import com.drarano.epccp.db.bean.emessagestyle.EMessageStyle7;
import com.drarano.epccp.ui.HomeMessageDetailActivity;
import com.drarano.epccp.util.BitmapHelp;
import com.drarano.epccp.util.JsonUtil;
import com.drarano.epccp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are kept as raw JSON strings and parsed again every time getView is called, so scrolling
 * back to a row repeats the JSON parse, the Gson mapping and the inflation.
 */
public class HomeMesageListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor swaps this empty list for the caller's list without copying it, so later
     * changes the caller makes to that list show up here once the adapter is refreshed.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * One BitmapUtils instance is shared by every row and passed into every
     * CustomBitmapLoadCallBack, so the defaults set in the constructor also apply to retries.
     */
    BitmapUtils bitmapUtils;

    public HomeMesageListAdapter(Context context, List<String> list) {
        super();
        this.mContext = context;
        this.mList = list;
        // The application context is passed to the helper instead of the given context, while
        // mContext is still used for inflation and for starting activities.
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        // The same drawable serves as both the loading placeholder and the failure image, so a row
        // looks the same while its image loads and after it finally fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.top_add_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.top_add_default);
        // RGB_565 stores each pixel in 2 bytes instead of the 4 bytes of ARGB_8888, which halves
        // bitmap memory but drops transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        // The count includes strings that end up as empty rows because their style is unknown or
        // their JSON does not parse.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    /**
     * The convertView passed in is never reused. Each known style replaces it with a newly
     * inflated layout. When the style is unknown, or the JSON fails to parse, the row is an
     * empty view.
     */
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        String objString = mList.get(position);

        JSONObject temp;
        try {
            // This org.json parse only serves to read the style number, and Gson then maps the
            // same string again into a typed bean.
            temp = new JSONObject(objString);

            // getInt throws JSONException if "style" is missing or not numeric. That jumps to the
            // catch block, which gives the row an empty view.
            switch (temp.getInt("style")) {
            case 1:
                // 样式一
                EMessageStyle1 emessageStyle1 = JsonUtil.getJsonUtil().getGson().fromJson(objString, EMessageStyle1.class);
                // Inflating with a null parent means the layout_ attributes on the layout's root
                // are not applied to the row.
                convertView = LayoutInflater.from(mContext).inflate(com.drarano.epccp.R.layout.home_list_item_one, null);
                TextView tvTitle = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                // When the bean is null, the row still shows its inflated layout with XML
                // defaults, but it gets no tag and no click listener.
                if (null != emessageStyle1) {
                    tvTitle.setText(emessageStyle1.getTitle());
                    tvContent.setText(emessageStyle1.getContent());
                    // The tag is how the click listener finds the message, and the listener casts
                    // it by its getStyle() value, so the bean's style must match its class.
                    layout.setTag(emessageStyle1);
                    layout.setOnClickListener(homeMessageClickListener);
                }
                break;
            case 2:
                // 样式二
                EMessageStyle2 emessageStyle2 = JsonUtil.getJsonUtil().getGson()
                        .fromJson(objString, EMessageStyle2.class);
                convertView = LayoutInflater.from(mContext).inflate(
                        com.drarano.epccp.R.layout.home_list_item_two, null);
                TextView tvTitle2 = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent2 = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                ImageView imageAd2 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad);
                if (null != emessageStyle2) {
                    tvTitle2.setText(emessageStyle2.getTitle());
                    tvContent2.setText(emessageStyle2.getContent());
                    // The same download path goes to display and to the callback, so a retry
                    // reloads the exact image this row requested.
                    String picPath2 = Utils.getDownloadPath(emessageStyle2.getPic());
                    // display returns at once and loads in the background, and the default loading
                    // image shows until it finishes.
                    bitmapUtils.display(imageAd2, picPath2, new CustomBitmapLoadCallBack(bitmapUtils, picPath2, imageAd2));
                    layout2.setTag(emessageStyle2);
                    layout2.setOnClickListener(homeMessageClickListener);
                }
                break;
            case 3:
                // 样式三
                EMessageStyle3 emessageStyle3 = JsonUtil.getJsonUtil().getGson()
                        .fromJson(objString, EMessageStyle3.class);

                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_list_item_three, null);
                TextView tvTitle3 = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent3 = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout3 = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                ImageView imageAd3 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad);
                if (null != emessageStyle3) {
                    tvTitle3.setText(emessageStyle3.getTitle());
                    tvContent3.setText(emessageStyle3.getContent());
                    // Styles 3, 4 and 5 repeat style 2's binding against their own layouts, each
                    // with a single ad image.
                    bitmapUtils.display(imageAd3, Utils.getDownloadPath(emessageStyle3.getPic()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle3.getPic()), imageAd3));
                    layout3.setTag(emessageStyle3);
                    layout3.setOnClickListener(homeMessageClickListener);
                }
                break;
            case 4:
                // 样式四
                EMessageStyle4 emessageStyle4 = JsonUtil.getJsonUtil().getGson()
                        .fromJson(objString, EMessageStyle4.class);
                convertView = LayoutInflater.from(mContext).inflate(
                        com.drarano.epccp.R.layout.home_list_item_four, null);
                TextView tvTitle4 = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent4 = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout4 = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                ImageView imageAd4 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad);
                if (null != emessageStyle4) {
                    tvTitle4.setText(emessageStyle4.getTitle());
                    tvContent4.setText(emessageStyle4.getContent());
                    bitmapUtils.display(imageAd4, Utils.getDownloadPath(emessageStyle4.getPic()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle4.getPic()), imageAd4));
                    layout4.setTag(emessageStyle4);
                    layout4.setOnClickListener(homeMessageClickListener);
                }
                break;
            case 5:
                // 样式五
                EMessageStyle5 emessageStyle5 = JsonUtil.getJsonUtil().getGson()
                        .fromJson(objString, EMessageStyle5.class);
                convertView = LayoutInflater.from(mContext).inflate(
                        com.drarano.epccp.R.layout.home_list_item_five, null);
                TextView tvTitle5 = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent5 = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout5 = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                ImageView imageAd5 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad);
                if (null != emessageStyle5) {
                    tvTitle5.setText(emessageStyle5.getTitle());
                    tvContent5.setText(emessageStyle5.getContent());
                    bitmapUtils.display(imageAd5, Utils.getDownloadPath(emessageStyle5.getPic()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle5.getPic()), imageAd5));
                    layout5.setTag(emessageStyle5);
                    layout5.setOnClickListener(homeMessageClickListener);
                }
                break;
            case 6:
                // 样式六
                EMessageStyle6 emessageStyle6 = JsonUtil.getJsonUtil().getGson()
                        .fromJson(objString, EMessageStyle6.class);
                convertView = LayoutInflater.from(mContext).inflate(
                        com.drarano.epccp.R.layout.home_list_item_six, null);
                TextView tvTitle6 = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent6 = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout6 = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                ImageView imageAd6_1 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad);
                // Styles 6 and 7 bind three separate image views from getPic1, getPic2 and
                // getPic3.
                ImageView imageAd6_2 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad2);
                ImageView imageAd6_3 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad3);

                if (null != emessageStyle6) {
                    tvTitle6.setText(emessageStyle6.getTitle());
                    tvContent6.setText(emessageStyle6.getContent());
                    // Each of the three images has its own callback, so a failed load clears and
                    // retries only that image's URL.
                    bitmapUtils.display(imageAd6_1, Utils.getDownloadPath(emessageStyle6.getPic1()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle6.getPic1()), imageAd6_1));
                    bitmapUtils.display(imageAd6_2, Utils.getDownloadPath(emessageStyle6.getPic2()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle6.getPic2()), imageAd6_2));
                    bitmapUtils.display(imageAd6_3, Utils.getDownloadPath(emessageStyle6.getPic3()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle6.getPic3()), imageAd6_3));
                    layout6.setTag(emessageStyle6);
                    layout6.setOnClickListener(homeMessageClickListener);
                }
                break;
            case 7:
                // 样式七
                EMessageStyle7 emessageStyle7 = JsonUtil.getJsonUtil().getGson()
                        .fromJson(objString, EMessageStyle7.class);
                convertView = LayoutInflater.from(mContext).inflate(
                        com.drarano.epccp.R.layout.home_list_item_seven, null);
                TextView tvTitle7 = (TextView) convertView.findViewById(R.id.home_list_item_tvtitle);
                TextView tvContent7 = (TextView) convertView.findViewById(R.id.home_list_item_tvcontent);
                LinearLayout layout7 = (LinearLayout) convertView.findViewById(R.id.home_list_item_layout);
                ImageView imageAd7_1 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad);
                ImageView imageAd7_2 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad2);
                ImageView imageAd7_3 = (ImageView) convertView.findViewById(R.id.home_list_item_imgad3);

                if (null != emessageStyle7) {
                    tvTitle7.setText(emessageStyle7.getTitle());
                    tvContent7.setText(emessageStyle7.getContent());
                    bitmapUtils.display(imageAd7_1, Utils.getDownloadPath(emessageStyle7.getPic1()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle7.getPic1()), imageAd7_1));
                    bitmapUtils.display(imageAd7_2, Utils.getDownloadPath(emessageStyle7.getPic2()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle7.getPic2()), imageAd7_2));
                    bitmapUtils.display(imageAd7_3, Utils.getDownloadPath(emessageStyle7.getPic3()),
                            new CustomBitmapLoadCallBack(bitmapUtils, Utils.getDownloadPath(emessageStyle7.getPic3()), imageAd7_3));
                    layout7.setTag(emessageStyle7);
                    layout7.setOnClickListener(homeMessageClickListener);
                }
                break;

            default:
                // Any style number outside 1 to 7, such as 0 or 8, gives a plain empty View that
                // has no listener.
                convertView = new View(mContext);
                break;
            }

        } catch (JSONException e) {
            // Only a JSONException from the parse or from getInt reaches this block, and the row
            // then becomes an empty View.
            e.printStackTrace();
            convertView = new View(mContext);
        }

        // This is either the newly inflated layout for a known style or an empty View, and it is
        // never the recycled view that was passed in.
        return convertView;
    }

    /**
     * On a failed load, this callback clears every cached copy of the URL and then asks for the
     * same URL once more, with the default callback, so a URL that always fails ends with the
     * load-failed image.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        /**
         * The callback keeps its own URL and view instead of using the container and uri arguments
         * of onLoadFailed, so the retry targets the values given at creation.
         */
        private BitmapUtils bitmapUtils;
        private String url;
        private ImageView imageView;

        public CustomBitmapLoadCallBack(BitmapUtils bitmapUtils, String url, ImageView imageView) {
            this.bitmapUtils = bitmapUtils;
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            // The URL is removed from the general, disk and memory caches before the retry, so the
            // second request does not hit a broken cached copy.
            bitmapUtils.clearCache(url);
            bitmapUtils.clearDiskCache(url);
            bitmapUtils.clearMemoryCache(url);
            // The retry goes through the shared bitmapUtils, so the placeholder set in the
            // constructor shows again while it loads.
            bitmapUtils.display(imageView, url);
        }
    }

    /**
     * 消息点击事件
     */
    View.OnClickListener homeMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every value starts as an empty string, so extras that a style lacks are sent as "":
            // style 1 sends all three picture extras empty, and styles 2 to 5 leave the second and
            // third empty.
            String title = "";
            String content = "";
            String url = "";
            String picPath = "";
            String picPath2 = "";
            String picPath3 = "";


            // A tag and this listener are set together only when the bean is non-null, so a row
            // that can be clicked always carries a bean.
            EMessageStyle emessageStyle = (EMessageStyle) view.getTag();
            // Each case casts to the bean class that getView created for that style number.
            switch (emessageStyle.getStyle()) {
            case 1:
                // 样式一
                EMessageStyle1 emessStyle1 = (EMessageStyle1) emessageStyle;
                title = emessStyle1.getTitle();
                content = emessStyle1.getContent();
                url = emessStyle1.getUrl();
                break;
            case 2:
                // 样式二
                EMessageStyle2 emessStyle2 = (EMessageStyle2) emessageStyle;
                title = emessStyle2.getTitle();
                content = emessStyle2.getContent();
                url = emessStyle2.getUrl();
                // The picture values passed on are the raw getPic() values, not the
                // Utils.getDownloadPath result that the list rows load.
                picPath = emessStyle2.getPic();
                break;
            case 3:
                // 样式三
                EMessageStyle3 emessStyle3 = (EMessageStyle3) emessageStyle;
                title = emessStyle3.getTitle();
                content = emessStyle3.getContent();
                url = emessStyle3.getUrl();
                picPath = emessStyle3.getPic();
                break;
            case 4:
                // 样式四
                EMessageStyle4 emessStyle4 = (EMessageStyle4) emessageStyle;
                title = emessStyle4.getTitle();
                content = emessStyle4.getContent();
                url = emessStyle4.getUrl();
                picPath = emessStyle4.getPic();
                break;
            case 5:
                // 样式五
                EMessageStyle5 emessStyle5 = (EMessageStyle5) emessageStyle;
                title = emessStyle5.getTitle();
                content = emessStyle5.getContent();
                url = emessStyle5.getUrl();
                picPath = emessStyle5.getPic();
                break;
            case 6:
                // 样式六
                EMessageStyle6 emessStyle6 = (EMessageStyle6) emessageStyle;
                title = emessStyle6.getTitle();
                content = emessStyle6.getContent();
                url = emessStyle6.getUrl();
                picPath = emessStyle6.getPic1();
                picPath2 = emessStyle6.getPic2();
                picPath3 = emessStyle6.getPic3();
                break;
            case 7:
                // 样式七
                EMessageStyle7 emessStyle7 = (EMessageStyle7) emessageStyle;
                title = emessStyle7.getTitle();
                content = emessStyle7.getContent();
                url = emessStyle7.getUrl();
                picPath = emessStyle7.getPic1();
                picPath2 = emessStyle7.getPic2();
                picPath3 = emessStyle7.getPic3();
                break;

            default:
                // An unmatched style leaves every value empty, so the click falls through to the
                // detail screen with blank extras.
                break;
            }

            if (!"".equals(url.trim()) && url.length() > 7 && (url.startsWith("http://") || url.startsWith("https://"))) {
                // ACTION_VIEW with the parsed URI lets the system choose an app that can show the
                // link.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and
                // starting an activity from a non-Activity context requires this flag.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(it);
            } else {
                // The detail screen gets the message through these five string extras and not
                // through the bean itself.
                Intent intent = new Intent(mContext, HomeMessageDetailActivity.class);
                intent.putExtra("HOME_MESSAGE_TITLE", title);
                intent.putExtra("HOME_MESSAGE_CONTENT", content);
                intent.putExtra("HOME_MESSAGE_PICPATH_ONE", picPath);
                intent.putExtra("HOME_MESSAGE_PICPATH_TWO", picPath2);
                intent.putExtra("HOME_MESSAGE_PICPATH_THREE", picPath3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        }
    };

}
