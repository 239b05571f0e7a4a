package com.drarano.epccp.ui.widget.imageswither;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.drarano.epccp.R;
import com.drarano.epccp.ui.fragment.HomeFragment;
import com.drarano.epccp.util.BitmapHelp;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.vo.ADImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description ： 用Gallery来实现自动播放的代码
 */
public class ImageAdapter extends BaseAdapter{
	// 上下文
    private Context context;
    // 加载图片列表
    public static List<ADImageInfo> adImageList = new ArrayList<ADImageInfo>();
    ImageView imageView;
    Intent intent;
    Uri uri;
    // 收到消息0时刷新列表
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        self.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };
    // 加载图片的下载类
    BitmapUtils bitmapUtils ; 
    // 自身引用，供handler刷新使用
    private ImageAdapter self;
    private HomeFragment homeFragment;
    /**
     * The list is stored in a static field, so the most recently constructed adapter replaces it
     * for every instance.
     */
    public ImageAdapter(HomeFragment fragment, List<ADImageInfo> list) {  
    	context = fragment.getActivity();
    	this.homeFragment = fragment;
        adImageList = list;  
        self = this;
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.add_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.add_default);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

    }  
  
   
    /**
     * 获得ID
     */
    public long getItemId(int position) {  
        return position;  
    }  
  
    /**
     * 获得当前项
     */
    public Object getItem(int position) {  
    	// The position is wrapped with modulo; with 3 images, position 7 maps to index 1. An empty
    	// list has a count of 0, so no position is asked for.
    	return adImageList.get(position % adImageList.size());
    }  
  
    /**
     * 获取数量，定义为Integer.MAX_VALUE以实现循环
     */
    public int getCount() {  
        // The huge count lets the Gallery scroll in one direction without reaching an end; real
        // items repeat through the modulo. An empty list has no items to repeat.
        return adImageList.isEmpty() ? 0 : Integer.MAX_VALUE;  
    }  
   
    /**
     * 动态创建图片视图
     */
	public View getView(int pos, View view, ViewGroup parent) {  
    	ADImageInfo adImage = adImageList.get(pos % adImageList.size());
        // A fresh view is inflated every time and the recycled view is ignored, so each call pays
        // full inflation cost.
        view = LayoutInflater.from(context).inflate(R.layout.item, null);
        
        Gallery.LayoutParams params = new Gallery.LayoutParams(  
                Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);  
         view.setLayoutParams(params);
        TextView txtDes = (TextView) view.findViewById(R.id.gallery_text);
        txtDes.setText(adImage.getPicTitle());
        // 设置文字背景
       txtDes.setBackgroundColor(Color.argb(200, 135, 135, 152));
        imageView = (ImageView) view.findViewById(R.id.gallery_image);  
		String picPath = Utils.getDownloadPath(adImage.getPicSrc());
		bitmapUtils.display(imageView, picPath,new CustomBitmapLoadCallBack(bitmapUtils, picPath, imageView));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
        // The page indicator follows the Gallery's selected position, not the bound one, which can
        // be a neighbour prefetched by the Gallery.
        homeFragment.changePointView(((Gallery) parent).getSelectedItemPosition() % adImageList.size());  
        view.setTag(adImage);
        return view;
    }  
  
    
   /**
    * @Description ：自定义图片加载回调
    */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		
		private BitmapUtils bitmapUtils;
		private ImageView imageView;
		private String url;
		public CustomBitmapLoadCallBack(BitmapUtils bitmapUtils, String url, ImageView imageView) {
			this.bitmapUtils = bitmapUtils;
			this.url = url;
			this.imageView = imageView;
		}
		
		/**
		 * A failure clears the cached entries and starts the download once more, with the default
		 * callback, so a URL that always fails ends with the load-failed image.
		 */
		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			bitmapUtils.clearCache(url);
			bitmapUtils.clearDiskCache(url);
			bitmapUtils.clearMemoryCache(url);
			// 清除缓存后重新下载这个图片
			bitmapUtils.display(imageView, url);
		}
	}
    
   
   
}
