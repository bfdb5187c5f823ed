/*
 * Robolectric tests of launching MainActivity: the logs, config and platform set up at launch, the
 * splash ImageView shown as the first child of the UnityPlayer view, and the OnApplicationFront
 * and OnApplicationBack messages. unityView takes the UnityPlayer as the first child of the
 * content view.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.alritra.alonesdk.internal.config.Configs;
import com.dream.platform.Platform;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Game game = new Game();

    @After
    public void tearDown() {
        game.stop();
    }

    private UnityPlayer unityView() {
        return (UnityPlayer) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsTheSplashOverUnityAndTellsTheGameOfFrontAndBack() {
        game.launch();

        assertTrue(ShadowLog.getLogsForTag("SafeDK").size() > 0);
        assertSame(RuntimeEnvironment.getApplication(), Configs.ctx());
        assertNotNull(Platform.platform);
        ImageView splash = (ImageView) unityView().getChildAt(0);
        assertNotNull(splash.getDrawable());
        // The empty text means the front message carries no payload.
        assertEquals("", game.await("OnApplicationFront"));

        // Pausing and stopping the only activity sends the game OnApplicationBack.
        game.controller.pause().stop();
        assertEquals("", game.await("OnApplicationBack"));
    }

    @Test
    public void hideSplashLeavesTheUnityViewAndMayBeCalledTwice() {
        game.launch();

        game.activity.hideSplash();
        // The second call must not throw once the splash is gone.
        game.activity.hideSplash();
        game.await("OnApplicationFront");

        // No child is left, so the splash was the only view inside the UnityPlayer.
        assertEquals(0, unityView().getChildCount());
    }
}
