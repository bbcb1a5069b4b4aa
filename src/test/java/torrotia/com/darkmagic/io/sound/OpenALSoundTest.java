/*
 * Checks OpenAL playback through the game's sound service by reading source state and gain
 * straight from OpenAL. source reaches the private soundRegister and pointers fields to find a
 * sound's first source, and gain and looping query that source. Each test starts at full master
 * and music volume with every static sound stopped, walks across fixture maps and restores the
 * saved settings and volumes afterwards. The tests cover an effect played when a key is taken, a
 * music fade before the next map's music loops, a fade cancelled by walking back, and gains scaled
 * by the volume settings.
 */
package torrotia.com.darkmagic.io.sound;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.settings.Settings;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.openal.AL10.*;

class OpenALSoundTest {

    private Settings settings;

    @BeforeEach
    void fullVolume() {
        TestGame.startWithWindow();
        settings = Globals.settingsService.getSettings();
        Globals.sound.setMasterVolume(1f);
        Globals.sound.setMusicVolume(1f);
        // Music left looping by an earlier test is stopped.
        for (StaticSoundAsset asset : StaticSoundAsset.values()) {
            // Each STOP is sent at the asset's own config volume; only the command matters here.
            Globals.sound.play(new SimpleSoundInstruction(asset.config, SoundInstruction.Command.STOP, asset.config.volume));
        }
    }

    @AfterEach
    void restoreVolume() {
        Globals.settingsService.setSettings(settings);
        // Settings hold volumes from 0 to 100, while the sound service takes 0 to 1, hence the
        // division by 100.
        Globals.sound.setMasterVolume(settings.baseVolume / 100f);
        Globals.sound.setMusicVolume(settings.musicVolume / 100f);
    }

    /** The first OpenAL source of a registered sound. */
    private static int source(StaticSoundAsset asset) throws ReflectiveOperationException {
        Field register = OpenALSound.class.getDeclaredField("soundRegister");
        register.setAccessible(true);
        Object instance = ((OpenALSoundRegister) register.get(Globals.sound)).get(asset.config.name);
        Field pointers = OpenALSoundInstance.class.getDeclaredField("pointers");
        pointers.setAccessible(true);
        // Element a of the first tuple is the OpenAL source handle that the AL queries take. The
        // cast from the reflected field is unchecked.
        return ((List<Tuple<Integer, Integer>>) pointers.get(instance)).get(0).a;
    }

    private static float gain(StaticSoundAsset asset) throws ReflectiveOperationException {
        return alGetSourcef(source(asset), AL_GAIN);
    }

    private static boolean looping(StaticSoundAsset asset) throws ReflectiveOperationException {
        // Looping counts only a source that is both playing and flagged to loop; a stopped source
        // with the loop flag does not count.
        return alGetSourcei(source(asset), AL_SOURCE_STATE) == AL_PLAYING && alGetSourcei(source(asset), AL_LOOPING) == 1;
    }

    @Test
    void takingAKeyPlaysItsEffect() throws ReflectiveOperationException {
        TestGame.load("fixes5/sound1");
        // Rewinding returns the source to AL_INITIAL, so any other state later shows that the step
        // played it.
        alSourceRewind(source(StaticSoundAsset.upgrade1));

        TestGame.walk(Input.InputCode.RIGHT, 1);

        assertNotEquals(AL_INITIAL, alGetSourcei(source(StaticSoundAsset.upgrade1), AL_SOURCE_STATE));
        // At full master volume the effect plays at gain 1.
        assertEquals(1f, gain(StaticSoundAsset.upgrade1), 1e-4);
    }

    @Test
    void theMusicFadesOutBeforeTheNextMapsMusicLoops() throws ReflectiveOperationException {
        TestGame.load("fixes5/sound1");
        TestGame.ticks(1);
        assertTrue(looping(StaticSoundAsset.mirage));
        // At full volumes the music plays at gain 0.8.
        assertEquals(0.8f, gain(StaticSoundAsset.mirage), 1e-4);

        // The third step loads sound3, whose music is sthans.
        for (int i = 0; i < 3; i++) {
            TestGame.walk(Input.InputCode.RIGHT, 1);
        }
        // Twenty ticks into the fade, mirage still loops, at a gain strictly between its full 0.8
        // and silence.
        TestGame.ticks(20);
        assertTrue(looping(StaticSoundAsset.mirage));
        assertTrue(gain(StaticSoundAsset.mirage) < 0.6f && gain(StaticSoundAsset.mirage) > 0.1f);

        // Forty more ticks end the fade: mirage stops, and sthans loops at the same 0.8.
        TestGame.ticks(40);
        assertFalse(looping(StaticSoundAsset.mirage));
        assertTrue(looping(StaticSoundAsset.sthans));
        assertEquals(0.8f, gain(StaticSoundAsset.sthans), 1e-4);
    }

    @Test
    void comingBackDuringTheFadeKeepsTheMusicAtFullVolume() throws ReflectiveOperationException {
        TestGame.load("fixes5/sound1");
        // Three steps reach the way to sound3, whose first step leads back to sound1.
        for (int i = 0; i < 4; i++) {
            TestGame.walk(Input.InputCode.RIGHT, 1);
        }

        // After 60 ticks, as long as the whole fade in the test above, the first map's music still
        // loops at full gain and sthans never started.
        TestGame.ticks(60);
        assertTrue(looping(StaticSoundAsset.mirage));
        assertFalse(looping(StaticSoundAsset.sthans));
        assertEquals(0.8f, gain(StaticSoundAsset.mirage), 1e-4);
    }

    @Test
    void masterAndMusicVolumeScaleTheGains() throws ReflectiveOperationException {
        TestGame.load("fixes5/sound2");
        for (int i = 0; i < 3; i++) {
            TestGame.walk(Input.InputCode.RIGHT, 1);
        }

        // These are the settings in force after the walk across the sound2 fixture.
        assertEquals(50, Globals.settingsService.getSettings().baseVolume);
        assertEquals(20, Globals.settingsService.getSettings().musicVolume);
        // Music gain is 0.8 × master 0.5 × music 0.2 = 0.08, while the effect gets only the master
        // factor, 1 × 0.5.
        assertEquals(0.8f * 0.5f * 0.2f, gain(StaticSoundAsset.sthans), 1e-4);
        assertEquals(0.5f, gain(StaticSoundAsset.upgrade1), 1e-4);
    }
}
