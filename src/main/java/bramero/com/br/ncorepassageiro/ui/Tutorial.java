/*
 * First-run tutorial that pages through five image and text slides. A button advances one page, or
 * on the last page opens Map and closes. The first-access flag is cleared as soon as the screen
 * opens, so Splash goes straight to Map on the next launch even if the tutorial is left early.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.util.Utils;
import bramero.com.br.ncorepassageiro.widget.ViewPagerAdapter;

public class Tutorial extends Activity {

    private ViewPager tutorial_slide;
    private LinearLayout btn_next_slide;
    private TextView text_btn_next_slide;

    private CoreGestorSessao gestorSessao;

    /**
     * Paired by index, so image i is shown with text i. Both arrays must stay five long because
     * the last-page index 4 is fixed in the code below.
     */
    private int[] images_tutorial = {R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5};
    private int[] text_tutorial = {R.string.tutorial1, R.string.tutorial2, R.string.tutorial3, R.string.tutorial4, R.string.tutorial5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coretutorial);

        Utils.initTopBar(Tutorial.this, "TUTORIAL", R.id.top_menu_title, R.id.top_menu_action);

        gestorSessao = new CoreGestorSessao(getApplicationContext());
        // Cleared before any slide is seen, so backing out of the tutorial still counts as done.
        gestorSessao.setFirstAccess(false);

        tutorial_slide = (ViewPager) findViewById(R.id.tutorial_images);
        btn_next_slide = (LinearLayout) findViewById(R.id.btn_next_slide);
        text_btn_next_slide = (TextView) findViewById(R.id.text_btn_next_slide);

        ViewPagerAdapter adapter = new ViewPagerAdapter(this, images_tutorial, text_tutorial);
        tutorial_slide.setAdapter(adapter);

        tutorial_slide.setCurrentItem(0);

        tutorial_slide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 4 is the fifth and last slide. Swiping and the button both fire this
                // callback, so the label follows either way.
                if (position == 4) {
                    text_btn_next_slide.setText("FINALIZAR");
                } else {
                    text_btn_next_slide.setText("PRÓXIMO");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btn_next_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fixed last index as the label; earlier pages move forward one
                // slide with a smooth scroll.
                if (tutorial_slide.getCurrentItem() == 4) {
                    startActivity(new Intent(Tutorial.this, Map.class));
                    finish();
                } else {
                    tutorial_slide.setCurrentItem(tutorial_slide.getCurrentItem() + 1, true);
                }
            }
        });
    }

}
