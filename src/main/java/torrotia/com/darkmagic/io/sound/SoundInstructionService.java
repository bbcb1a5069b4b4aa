/*
 * Queues sound instructions between drains and manages the single music track, including a
 * fade-out before switching. Callers queue effects with play() or register() and change music with
 * setCurrentMusic(). nextSoundInstructions() first adds the current fade step, then hands over and
 * clears the queue, so the fade advances only there. A track change while music plays waits out a
 * 40-tick fade, then queues STOP for the old track and LOOP for the new one.
 */
package torrotia.com.darkmagic.io.sound;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.util.Ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class SoundInstructionService {

    public static SoundInstructionService create() {
        return new SoundInstructionService();
    }

    private final List<SoundInstruction> sounds = new ArrayList<>();
    private SoundAsset currentMusic;
    private SoundAsset tempMusic;
    private Ticker musicFade;
    private SoundAsset nextMusic;

    public Stream<SoundInstruction> nextSoundInstructions() {
        checkFadeMusic();
        // The caller gets a stream over the copy, so instructions queued after this call do not
        // reach it.
        ArrayList<SoundInstruction> copy = new ArrayList<>(sounds);
        sounds.clear();
        return copy.stream();
    }

    public void register(SoundInstruction sound) {
        sounds.add(sound);
    }

    public void play(SoundAsset asset) {
        sounds.add(new SimpleSoundInstruction(asset, SoundInstruction.Command.PLAY, asset.volume));
    }

    public void setCurrentMusic(SoundAsset asset) {
        // Tracks are matched by name, not identity. Asking for the playing track cancels a pending
        // fade and queues a NOOP that restores its full asset volume.
        if (Optional.ofNullable(currentMusic).filter(m -> m.name.equals(asset.name)).isPresent()) {
            // Already playing
            if (musicFade != null) {
                // Cancel fade
                musicFade = null;
                sounds.add(new SimpleSoundInstruction(currentMusic, SoundInstruction.Command.NOOP, currentMusic.volume));
                nextMusic = null;
            }
            return;
        }
        nextMusic = asset;
        if (currentMusic == null) {
            switchMusic();
        } else {
            // A fade already under way is replaced by a fresh 40-tick ticker, and the newest
            // nextMusic is the one that will play.
            startFadeMusic();
        }
    }

    public void stopCurrentMusic() {
        Optional.ofNullable(currentMusic).ifPresent(m -> {
            sounds.add(new SimpleSoundInstruction(m, SoundInstruction.Command.STOP, m.volume));
        });
        currentMusic = null;
        musicFade = null;
    }

    public Optional<SoundAsset> getCurrentMusic() {
        return Optional.ofNullable(currentMusic);
    }

    public Optional<SoundAsset> getNextMusic() {
        return Optional.ofNullable(nextMusic);
    }

    public void setTempMusic(SoundAsset tempMusic) {
        this.tempMusic = tempMusic;
    }

    public Optional<SoundAsset> clearTempMusic() {
        SoundAsset t = this.tempMusic;
        this.tempMusic = null;
        return Optional.ofNullable(t);
    }

    private void switchMusic() {
        Require.notNull(nextMusic);
        // Queues STOP for the old track before LOOP for the new one, and clears any fade.
        stopCurrentMusic();
        currentMusic = nextMusic;
        nextMusic = null;
        sounds.add(new SimpleSoundInstruction(currentMusic, SoundInstruction.Command.LOOP, currentMusic.volume));
    }

    private void startFadeMusic() {
        musicFade = new Ticker(40);
    }

    private void checkFadeMusic() {
        if (musicFade != null && currentMusic != null) {
            // Share of volume still left. With 40 max ticks and 10 ticks counted, 1/40 * 30 =
            // 0.75, so a 0.8 track plays at 0.6.
            float fadeFactor = 1.0f / musicFade.getMaxTicks() * (musicFade.getMaxTicks() - musicFade.getTicks());
            sounds.add(new SimpleSoundInstruction(currentMusic, SoundInstruction.Command.NOOP, currentMusic.volume * fadeFactor));
            musicFade.next(() -> {
                musicFade = null;
                switchMusic();
            });
        }
    }

}
