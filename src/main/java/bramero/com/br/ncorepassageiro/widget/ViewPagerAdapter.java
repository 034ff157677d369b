/*
 * Feeds a ViewPager with tutorial pages. Each page is inflated on demand from one shared layout
 * and filled with the image and text ids for its position, and it is removed from the container
 * when the pager lets it go.
 */
package bramero.com.br.ncorepassageiro.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bramero.com.br.ncorepassageiro.R;

/**
 * Tutorial pages: page i shows images[i] above texts[i]. Both arrays hold resource ids and have
 * the same length.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private int[] images;
    /**
     * Must be at least as long as images, because the count follows images alone and every page
     * reads texts at its own position.
     */
    private int[] texts;

    public ViewPagerAdapter(Context context, int[] images, int[] texts) {
        this.context = context;
        this.images = images;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        // With three images the pager asks for positions 0 to 2, so a texts array of two throws
        // when position 2 is built.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key, so an identity check is enough
        // here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so that the page is added exactly once, by the explicit addView
        // below, while the container still supplies the layout params.
        View page = LayoutInflater.from(context).inflate(R.layout.coretutorial_1, container, false);
        ((ImageView) page.findViewById(R.id.tutorial_image)).setImageResource(images[position]);
        ((TextView) page.findViewById(R.id.tutorial_text)).setText(texts[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so the cast always holds for pages
        // made by this adapter.
        container.removeView((View) object);
    }
}
