/*
 * Lays out a screen in code: a ViewPager that fills the height above an OK button. The pager shows
 * seven PermissionGuideFragment slides, each told its position and the total. OK opens
 * LacceptEnvoyer with the extra Ref set to "IntroActivity", then closes this screen.
 */
package bible.catholique.fillion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.settings.PermissionGuideFragment;

/**
 * Pages the seven permission slides, then goes on to home.
 */
public class IntroActivity extends BaseActivity {
    private static final int SLIDES = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments with the pager's id to find them again after a
        // restore, so the pager needs a unique id.
        pager.setId(View.generateViewId());
        // This behaviour calls setUserVisibleHint on the slide that comes into view.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager holds no slide for this position; restored
                // slides are reused instead.
                return PermissionGuideFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        });
        // A height of 0 with weight 1 gives the pager all the space the button leaves.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, LacceptEnvoyer.class).putExtra("Ref", "IntroActivity"));
                // Finishing keeps Back on the next screen from returning to the slides.
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }
}
