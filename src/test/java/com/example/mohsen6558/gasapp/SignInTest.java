/*
 * Covers sign-in by confirmation code: the number form on LoginActivity, the code request and
 * check on ValidateActivity, request errors and the retry limit, and changing the number.
 * codeSentTo opens ValidateActivity for a number and reads the confirmation code that GasServer
 * prints to System.out in the same process. A test can then type either the right code or a wrong
 * one.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInTest extends ServerTest {

    /** Opens ValidateActivity for the number and reads the code that the stand-in would text. */
    private ValidateActivity codeSentTo(String mobile, String[] code) throws Exception {
        // System.out is swapped for a buffer while the request runs and restored in finally, even
        // when the wait times out.
        PrintStream console = System.out;
        ByteArrayOutputStream texted = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make the captured text readable as soon as it is printed.
        System.setOut(new PrintStream(texted, true, "UTF-8"));
        try {
            Global.MobNo = mobile;
            ValidateActivity validate = Robolectric.buildActivity(ValidateActivity.class).setup().get();
            // The success dialog appears only after the reply, so the code has been printed by
            // then.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("کد تایید با موفقیت ارسال شد"));
            Matcher m = Pattern.compile("confirmation code (\\d+)").matcher(texted.toString("UTF-8"));
            assertTrue(m.find());
            // The code is handed back through a one-element array, since the method already
            // returns the activity.
            code[0] = m.group(1);
            return validate;
        } finally {
            System.setOut(console);
        }
    }

    private static void type(ValidateActivity validate, String code) {
        ((EditText) validate.findViewById(R.id.input_verify)).setText(code);
        validate.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void rightCodeSavesTheNumberAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        ((EditText) login.findViewById(R.id.input_MobNo)).setText(MOBILE);
        login.findViewById(R.id.btnOK).performClick();
        startedFrom(login, ValidateActivity.class);
        assertEquals(MOBILE, Global.MobNo);

        String[] code = new String[1];
        // A fresh ValidateActivity is built here rather than from the intent that login started.
        ValidateActivity validate = codeSentTo(MOBILE, code);
        type(validate, code[0]);
        startedFrom(validate, Main2Activity.class);
        assertEquals(2, Global.MyKeyNoList.size());
        // The database keeps the number without its leading zero, as 9151234567, while MobNo.txt
        // keeps all eleven digits.
        assertEquals("9151234567", new DBManager(app).GetSetting().pMobNo);
        try (BufferedReader saved = new BufferedReader(new InputStreamReader(app.openFileInput("MobNo.txt")))) {
            assertEquals(MOBILE, saved.readLine());
        }
    }

    @Test
    public void numberWithoutSubscriptionsOpensTheSubscriptionsScreen() throws Exception {
        String[] code = new String[1];
        ValidateActivity validate = codeSentTo("09157654321", code);
        type(validate, code[0]);
        startedFrom(validate, KeyNoActivity.class);
        assertEquals(0, Global.CountKeyNo);
    }

    @Test
    public void loginRefusesAnEmptyOrMalformedNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText number = (EditText) login.findViewById(R.id.input_MobNo);
        login.findViewById(R.id.btnOK).performClick();
        assertEquals("شماره همراه نمی تواند خالی باشد", number.getError().toString());
        // Ten digits without the leading 0 count as malformed.
        number.setText("9151234567");
        login.findViewById(R.id.btnOK).performClick();
        assertEquals("لطفا شماره همراه را بصورت صحیح وارد کنید", number.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void validateRefusesAnEmptyOrWrongCode() throws Exception {
        String[] code = new String[1];
        ValidateActivity validate = codeSentTo(MOBILE, code);
        EditText input = (EditText) validate.findViewById(R.id.input_verify);
        type(validate, "");
        assertNotNull(input.getError());
        // Appending a digit to the right code makes a code that cannot match.
        type(validate, code[0] + "1");
        assertEquals("کد تاییدیه وارد شده صحیح نیست", input.getError().toString());
        assertNull(shadowOf(validate).getNextStartedActivity());
    }

    @Test
    public void codeRequestsAnswerErrorAndMaxTry() throws Exception {
        // This short number gets an error reply to the code request, shown as a toast.
        Global.MobNo = "0915123";
        Robolectric.buildActivity(ValidateActivity.class).setup();
        await(() -> "خطا در ارسال کد تایید".equals(ShadowToast.getTextOfLatestToast()));

        ValidateActivity validate = codeSentTo(MOBILE, new String[1]);
        // codeSentTo made request 1, the three resends make requests 2 to 4, and the limit dialog
        // is expected by then.
        for (int ask = 2; ask <= 4; ask++) {
            validate.findViewById(R.id.btnReSend).performClick();
        }
        await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("محدودیت ارسال کد تایید"));
    }

    @Test
    public void aCodeRequestThatCannotReachTheServerShowsTheConnectionError() throws Exception {
        // With the server closed, the code request cannot connect.
        server.close();
        Global.MobNo = MOBILE;
        Robolectric.buildActivity(ValidateActivity.class).setup();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("خطا با کد4"));
        // settle then waits until no progress dialog is still showing before the test ends.
        settle();
    }

    @Test
    public void changeNumberReturnsToLogin() throws Exception {
        ValidateActivity validate = codeSentTo(MOBILE, new String[1]);
        // Besides going back to login, this leaves Global.MobNo empty rather than holding the old
        // number.
        validate.findViewById(R.id.btnChangeNumber).performClick();
        startedFrom(validate, LoginActivity.class);
        assertEquals("", Global.MobNo);
    }
}
