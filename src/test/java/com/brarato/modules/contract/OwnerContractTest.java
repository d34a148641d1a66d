/*
 * Tests landlord contracts from start to finish, plus one form test in isolation. One test creates
 * a contract for a house picked in the search. Another resets a contract paid up to a chosen bill,
 * with proof attached. A third edits contract images passed in from Flutter, and the last turns
 * saved deposit and fee JSON into form rows. Started screens are built by hand from the intents
 * their predecessors recorded, and fragments are found by tags equal to their class names. Each
 * flow ends by checking the body the backend received and the dialog or toast shown.
 */
package com.brarato.modules.contract;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import androidx.appcompat.widget.SearchView;
import com.brarato.ext.ViewExtKtKt;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.modules.contract.ui.activity.OwnerActivity;
import com.brarato.modules.contract.ui.activity.PreViewBillActivity;
import com.brarato.modules.house.ui.activity.SearchHouseActivity;
import com.brarato.modules.contract.ui.activity.ResetOwnerActivity;
import com.brarato.modules.contract.ui.activity.detail.EditContractImgActivity;
import com.brarato.modules.contract.ui.fragment.create.AddBillProofFragment;
import com.brarato.modules.contract.ui.fragment.create.CredentialsFragment;
import com.brarato.modules.contract.ui.fragment.create.PaidByBillFragment;
import com.brarato.modules.contract.ui.fragment.model.AddDepositAndFeeCon;
import com.brarato.modules.contract.ui.fragment.model.CredentialValue;
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate;
import com.brarato.modules.contract.ui.fragment.reset.ResetContractFragment;
import com.brarato.service.entity.litepal.IdCardTypeData;
import com.brarato.ui.form.create.CreateContractForm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnerContractTest extends ContractTest {
    /**
     * Three preview bills: a payType 3 bill with no payNum, followed by two monthly rents numbered
     * 1 and 2; the preview screens list them as five rows.
     */
    private static final String BILLS = "[{\"payType\":3,\"deadLine\":\"2023-03-01\",\"leftPayment\":3000},"
            + "{\"payType\":1,\"payNum\":1,\"deadLine\":\"2023-03-01\",\"rentStart\":\"2023-03-01\",\"rentEnd\":\"2023-03-31\",\"leftPayment\":3000},"
            + "{\"payType\":1,\"payNum\":2,\"deadLine\":\"2023-04-01\",\"rentStart\":\"2023-04-01\",\"rentEnd\":\"2023-04-30\",\"leftPayment\":3000}]";

    /**
     * Waits until a fragment tagged with the class's full name exists and has a view, then returns
     * it with an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentActivity screen, Class<T> kind) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(kind.getName()) != null
                && screen.getSupportFragmentManager().findFragmentByTag(kind.getName()).getView() != null);
        return (T) screen.getSupportFragmentManager().findFragmentByTag(kind.getName());
    }

    /**
     * After rows arrive, the list is laid out at 1080 by 3000 so that view holders exist for
     * findViewHolderForAdapterPosition.
     */
    private static RecyclerView laidOut(View view) {
        RecyclerView list = view.findViewById(R.id.recyclerView);
        waitForRows(list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    @Test
    public void ownerContractIsCreatedForTheHousePickedInTheSearch() throws Exception {
        // The user holds only FLCONINFO_A.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_permissionCodes", Context.MODE_PRIVATE)
                .edit().putString("sp_permissionCodes", "{\"codeList\":[\"FLCONINFO_A\"]}").commit();
        answer("GET", "houses/search", "{\"data\":[{\"bizType\":1,\"houseId\":4,\"addressFull\":\"阳光小区2栋202\"}]}");
        answer("POST", "contracts/bills-preview", BILLS);
        answer("POST", "contracts/owner", "{}");
        // The name and phone in the route's json come back later as firstName and mobilePhone in
        // the posted contract.
        SearchHouseActivity search = openRoute(SearchHouseActivity.class, "search_house",
                Map.of("searchType", 3, "json", "{\"name\":\"赵六\",\"phone\":\"13700137000\"}"));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("202", false);
        // Clears the stored last-click time before the row is tapped.
        ViewExtKtKt.setLastClick(0);
        laidOut(search.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        OwnerActivity screen = Robolectric.buildActivity(OwnerActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ResetContractFragment contract = shown(screen, ResetContractFragment.class);
        Form form = form(contract.getView().findViewById(R.id.recyclerView));
        assertEquals("赵六", form.getElementByTag("firstName").getValue());

        // day() takes 1-based months, so the term runs from 1 March 2024 to 28 February 2025.
        element(form, "RENT").setValue(new DoubleDate(day(2024, 3, 1), day(2025, 2, 28)));
        contract.nextButton.performClick();
        // With the term set but no price, Next stops at the monthly rent and posts nothing.
        assertEquals("请填写月租金", latestToast());
        element(form, "price").setValue(3000f);
        contract.btnPreviewBill.performClick();
        PreViewBillActivity preview = Robolectric.buildActivity(PreViewBillActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The three BILLS answers appear as five rows in the preview.
        assertEquals(5, laidOut(preview.getWindow().getDecorView()).getAdapter().getItemCount());

        contract.nextButton.performClick();
        waitFor(() -> backend.last("POST", "/api/v1/contracts/owner") != null);
        String body = backend.last("POST", "/api/v1/contracts/owner").body;
        assertTrue(body, body.contains("\"houseId\":4") && body.contains("\"bizType\":1") && body.contains("\"firstName\":\"赵六\"")
                && body.contains("\"mobilePhone\":\"13700137000\"") && body.contains("\"price\":3000") && body.contains("\"rentEnd\":\"2025-02-28\""));
        // A new contract carries no reseting key, unlike the reset flow below.
        assertFalse(body, body.contains("reseting"));
        // Polls until the latest dialog is the one with a message view, then reads its title.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msgTxt) != null);
        assertEquals("创建成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTxt)).getText().toString());
    }

    @Test
    public void ownerContractIsResetPaidUpToThePickedBillsWithProof() throws Exception {
        // The user holds only BILLFM_FK.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_permissionCodes", Context.MODE_PRIVATE)
                .edit().putString("sp_permissionCodes", "{\"codeList\":[\"BILLFM_FK\"]}").commit();
        // Stores an id-card type with id 1 locally, matching the idNumType 1 of the signer served
        // below.
        new IdCardTypeData(1, "身份证").save();
        // Contract 7 has billType 5 and runs from 1 March 2023 to 29 February 2024 at 3000,
        // matching the rentStart that is posted later.
        answer("GET", "contracts/7", "{\"id\":7,\"billType\":5,\"bizType\":1,\"houseId\":5,\"rentStart\":\"2023-03-01\",\"rentEnd\":\"2024-02-29\",\"rentPrice\":3000}");
        answer("GET", "contracts/7/person", "{\"firstName\":\"王五\",\"mobilePhone\":\"13800138000\",\"idNumType\":1,\"idNum\":\"330106199003071236\"}");
        answer("POST", "contracts/bills-preview", BILLS);
        answer("POST", "contracts/owner", "{}");
        answer("GET", "qiniu/uptoken", "{\"uptoken\":\"t\"}");
        ResetOwnerActivity screen = Robolectric.buildActivity(ResetOwnerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetOwnerActivity.class).putExtra("contractId", 7)).setup().get();
        ResetContractFragment reset = shown(screen, ResetContractFragment.class);
        Form form = form(reset.getView().findViewById(R.id.recyclerView));
        assertEquals("王五", form.getElementByTag("firstName").getValue());

        // The signer's id card is checked on its own page before it goes back to the contract.
        row(form, "ELEMENT_CREDENTIALS").performClick();
        CredentialsFragment credentials = shown(screen, CredentialsFragment.class);
        assertEquals("330106199003071236", credentials.form.getElementByTag("idNum").getValue());
        // Changing only the last character makes the number invalid; the toast rejects it and the
        // page stays open.
        element(credentials.form, "idNum").setValue("330106199003071235");
        credentials.nextButton.performClick();
        assertEquals("您输入的身份证号有误，请核对后重新输入", latestToast());
        element(credentials.form, "idNum").setValue("110105198512220023");
        credentials.nextButton.performClick();
        // A valid number returns to the contract, and the credentials element now holds it.
        assertEquals("110105198512220023", ((CredentialValue) form.getElementByTag("ELEMENT_CREDENTIALS").getValue()).getIdNum());

        reset.btnPreviewBill.performClick();
        PreViewBillActivity preview = Robolectric.buildActivity(PreViewBillActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView bills = laidOut(preview.getWindow().getDecorView());
        assertEquals(5, bills.getAdapter().getItemCount());
        // Row 1 is a deposit bill: it shows the deposit label and hides its select image, so it
        // cannot be picked.
        assertEquals("押金·", ((TextView) bills.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_payType)).getText().toString());
        assertEquals(View.GONE, bills.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_select).getVisibility());

        // Paid up to the first rent: picking it picks the bills above it too.
        reset.nextButton.performClick();
        PaidByBillFragment paid = shown(screen, PaidByBillFragment.class);
        RecyclerView pick = laidOut(paid.getView());
        // Row 3 is the rent with payNum 1; per the comment above, the rows before it are picked
        // along with it.
        pick.findViewHolderForAdapterPosition(3).itemView.performClick();
        paid.getView().findViewById(R.id.btn_next).performClick();
        AddBillProofFragment proof = shown(screen, AddBillProofFragment.class);
        // The proof page goes on with no images added; its token request is answered by the
        // qiniu/uptoken stub.
        proof.getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> backend.last("POST", "/api/v1/contracts/owner") != null);
        String body = backend.last("POST", "/api/v1/contracts/owner").body;
        // The bills travel as a JSON string inside the body, so their keys appear with escaped
        // quotes; the only receipt type in PREFERENCES has id 1.
        assertTrue(body, body.contains("\"reseting\":1") && body.contains("\"contractId\":7") && body.contains("\"billType\":5")
                && body.contains("\"idNum\":\"110105198512220023\"") && body.contains("\"receType\":1")
                && body.contains("\"rentStart\":\"2023-03-01\"") && body.contains("\\\"payNum\\\":1"));
        // Rent 2 was after the picked row, so it is not sent as paid.
        assertFalse(body, body.contains("\\\"payNum\\\":2"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msgTxt) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("重置成功", ((TextView) done.findViewById(R.id.titleTxt)).getText().toString());
    }

    @Test
    public void contractImagesFromFlutterAreTrimmedAndSavedByName() throws Exception {
        answer("GET", "qiniu/uptoken", "{\"uptoken\":\"t\"}");
        answer("PUT", "contracts/9/images", "{}");
        HashMap<String, Object> args = new HashMap<>();
        args.put("contractId", 9);
        // One image is a full URL and the other a bare key; only the key is saved, by name, in the
        // body.
        args.put("images", new ArrayList<>(Arrays.asList("https://static.example/contract/a.jpg", "contract/b.jpg")));
        EditContractImgActivity screen = Robolectric.buildActivity(EditContractImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditContractImgActivity.class).putExtra("_args", args)).setup().get();
        assertEquals("合同扫描件", screen.getSupportActionBar().getTitle().toString());
        RecyclerView list = laidOut(screen.getWindow().getDecorView());
        // Two image rows plus a third row, whose delete icon is gone.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgDelete).getVisibility());

        // Deleting row 0 drops a.jpg, leaving b.jpg and the extra row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(screen::isFinishing);
        String body = backend.last("PUT", "/api/v1/contracts/9/images").body;
        // bizStatus 1 is sent alongside the remaining image name.
        assertTrue(body, body.contains("\"images\":[{\"name\":\"contract/b.jpg\"}]") && body.contains("\"bizStatus\":1"));
        assertEquals("保存成功", latestToast());
    }

    @Test
    public void savedDepositsAndFeesComeBackAsRowsSentWithTheContract() {
        // A bare FragmentActivity hosts a RecyclerView, so the Form can be built without a
        // contract screen.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        screen.setContentView(list);
        Form form = new Form(screen, list);
        java.util.List<com.brarato.form.model.Element<?>> elements = new ArrayList<>();
        // Two add rows tagged depositCon and feeCon; their lambdas return null.
        elements.add(com.brarato.form.model.AddElement.createElement("depositCon", i -> null, null));
        elements.add(com.brarato.form.model.AddElement.createElement("feeCon", i -> null, null));
        form.replaceElements(elements);

        // Deposits of types 2, 1 and 8 at 300, 3000 and 1, followed by one fee of type 5.
        AddDepositAndFeeCon.Companion.addDeposit("[{\"type\":2,\"price\":300},{\"type\":1,\"price\":3000},{\"type\":8,\"price\":1}]", true, form);
        AddDepositAndFeeCon.Companion.addFeeCon("[{\"feeType\":5,\"feeCycle\":14,\"fee\":50}]", true, form);
        // The regular deposit and unknown kinds are left out; the rows go before their add rows.
        assertEquals(4, form.getItemCount());
        // Rows go deposit row, depositCon, fee row, feeCon: 4 in all.
        assertEquals("AddDeposit_2", form.getElement(0).getTag());
        assertEquals("AddFee_5", form.getElement(2).getTag());
        HashMap<String, Object> values = form.getValues(false);
        // getValues(false) gathers each add row's entries under its tag; the price prints as the
        // float 300.0 and index counts from 0.
        assertEquals("[Server(index=0, type=2, price=300.0, depositType=null)]", values.get("depositCon").toString());
        assertEquals("[Server(feeType=5, feeCycle=14, fee=50.0)]", values.get("feeCon").toString());

        // Preferences with no favourite deposits or fees add no default rows.
        DepositFeeConOperate.Companion.createDefaultDeposit(true, form);
        // In PREFERENCES no deposit or fee entry sets isHobby, so the count stays at 4 whichever
        // flag is passed.
        DepositFeeConOperate.Companion.createDefaultFeeCon(false, form);
        assertEquals(4, form.getItemCount());
    }
}
