/*
 * Reads the picker through Robolectric's latest popup window and its CNumberPicker wheel, choosing
 * a value by its index in the displayed values. After confirming, the test checks the stored int
 * and the labels of SettingActivity.getInstance(), which must be a new instance, then those of
 * Home. A second Start.launch checks the same labels, and that the wheel opens on Español with its
 * cancel button in Spanish. Each tap is followed by idling the main looper or by Start.next before
 * views are read.
 */
package com.landario.jimmy.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sp.SpCurrentLanguage;
import com.library.android_common.component.view.CNumberPicker;

import java.util.List;

/** The language picker of the settings: the pick is kept, the screens come back in that language, also after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguageTest
{
  @Test
  public void pickedLanguageIsKeptAndTheScreensComeOutInIt() throws Exception
  {
    Start.signedIn("lang@example.com", "secret1");
    Start.launch();
    Activity home = Start.next();
    home.findViewById(R.id.activity_home_setting_llv).performClick();
    SettingActivity settings = (SettingActivity) Start.next();
    assertTrue(Start.visibleTexts(settings).contains("Language"));

    settings.findViewById(R.id.fragment_setting_language).performClick();
    ShadowLooper.idleMainLooper();
    // Robolectric records the last shown popup window on the application's shadow.
    PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    View sheet = popup.getContentView();
    CNumberPicker wheel = sheet.findViewById(R.id.dialog_popup_language_picker);
    // Before any pick the wheel rests on English.
    assertEquals("English", wheel.getDisplayedValues()[wheel.getValue()]);
    // The wheel moves to Español's position in its displayed values, not to a fixed index.
    wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf("Español"));
    sheet.findViewById(R.id.dialog_popup_picker_confirm_btn).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(popup.isShowing());
    // The pick is stored as an int; Español gives 7.
    assertEquals(7, SpCurrentLanguage.getInt());

    // The settings screen is built anew in Spanish, and so is Home opened from it.
    SettingActivity recreated = SettingActivity.getInstance();
    // Compared by reference: the confirm must have built a new SettingActivity.
    assertTrue(recreated != settings);
    assertTrue(Start.visibleTexts(recreated).containsAll(List.of("Ajustes", "Idioma", "Cerrar sesión", "Inicio")));
    recreated.findViewById(R.id.fragment_setting_home_llv).performClick();
    Activity back = Start.next();
    assertTrue(Start.visibleTexts(back).contains("Elige un modo"));

    // A new start: Home and the settings come out in Spanish, and the picker offers the language kept.
    Start.launch();
    Activity restarted = Start.next();
    assertTrue(Start.visibleTexts(restarted).containsAll(List.of("Elige un modo", "Ajustes")));
    restarted.findViewById(R.id.activity_home_setting_llv).performClick();
    SettingActivity again = (SettingActivity) Start.next();
    assertTrue(Start.visibleTexts(again).contains("Idioma"));
    again.findViewById(R.id.fragment_setting_language).performClick();
    ShadowLooper.idleMainLooper();
    View offered = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    CNumberPicker kept = offered.findViewById(R.id.dialog_popup_language_picker);
    assertEquals("Español", kept.getDisplayedValues()[kept.getValue()]);
    assertEquals("Cancelar", ((TextView) offered.findViewById(R.id.dialog_popup_language_cancel_btn)).getText().toString());
  }
}
