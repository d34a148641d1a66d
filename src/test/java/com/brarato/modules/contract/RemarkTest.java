/*
 * Drives the remark editor through Robolectric. The title and the starting remark arrive as intent
 * extras, and a counter beside the text tracks its length against a limit of two hundred. A save
 * over the limit is refused with a toast. A save within it finishes the screen and hands the new
 * remark back in the result intent under the same "remark" key.
 */
package com.brarato.modules.contract;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.modules.RemarkActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemarkTest extends AppTest {

    @Test
    public void remarkIsEditedWithinTwoHundredCharactersAndHandedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class)
                .putExtra("title", "合同备注").putExtra("remark", "押一付三");
        RemarkActivity screen = Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
        EditText text = screen.findViewById(R.id.remarkTxt);
        TextView count = screen.findViewById(R.id.countTxt);
        assertEquals("合同备注", screen.getSupportActionBar().getTitle().toString());
        assertEquals("押一付三", text.getText().toString());
        // The counter reads length over limit, so the four-character starting remark shows 4/200.
        assertEquals("4/200", count.getText().toString());

        StringBuilder tooLong = new StringBuilder();
        // Two hundred and one characters is one past the limit, the shortest text that must be
        // refused; the counter still shows it as 201/200.
        for (int i = 0; i < 201; i++) tooLong.append('字');
        text.setText(tooLong);
        assertEquals("201/200", count.getText().toString());
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("最多可输入200字", latestToast());
        // The refused save must leave the screen open so the text can still be trimmed.
        assertFalse(screen.isFinishing());

        // The shorter text is within the limit, so this save finishes the screen with RESULT_OK.
        text.setText("押一付三，月底前交租");
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("押一付三，月底前交租", shadowOf(screen).getResultIntent().getStringExtra("remark"));
    }
}
