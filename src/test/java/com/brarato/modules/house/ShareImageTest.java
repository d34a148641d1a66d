/*
 * Opens the share-image picker by route for house 3 with a limit of 2, then waits for the three
 * stubbed images. It checks three things: saving needs at least one pick, a pick beyond the limit
 * is refused, and the picked URLs come back in the order they were picked.
 */
package com.brarato.modules.house;

import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.modules.house.share.ui.activity.EditShareImageActivity;
import faraday.FlutterNavigator;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ShareImageTest extends HouseTest {
    static final String IMAGES = "{\"data\":[{\"imageOriginUrlFull\":\"http://img/1.jpg\"},"
            + "{\"imageOriginUrlFull\":\"http://img/2.jpg\"},{\"imageOriginUrlFull\":\"http://img/3.jpg\"}]}";

    /**
     * Lets pending layout run first so the view holder at that position exists, then taps its pick
     * area.
     */
    static void pick(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_pick).performClick();
    }

    @Test
    public void imagesArePickedInOrderUpToTheLimitAndHandedBack() throws Exception {
        answer("GET", "houses/3/images", IMAGES);
        EditShareImageActivity screen = openRoute(EditShareImageActivity.class, "edit_share_image",
                Map.of("bizType", 1, "houseId", 3, "limit", 2));
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("请选择要分享的图片", latestToast());

        // Picks the third image and then the first. The next pick goes over the limit and is
        // refused.
        pick(grid, 2);
        pick(grid, 0);
        pick(grid, 1);
        assertEquals("只能选择2张图片", latestToast());
        // The picked tiles show their order numbers 1 and 2.
        assertTrue(texts(grid), texts(grid).contains("1|") && texts(grid).contains("2|"));
        screen.findViewById(R.id.saveBtn).performClick();

        assertTrue(screen.isFinishing());
        // The result follows the order of picking, not the grid order.
        assertEquals(List.of("http://img/3.jpg", "http://img/1.jpg"),
                shadowOf(screen).getResultIntent().getSerializableExtra(FlutterNavigator.KEY_ARGS));
    }
}
