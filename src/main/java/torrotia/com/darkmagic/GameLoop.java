/*
 * Runs the game at a fixed frame rate: each frame waits out the frame period, advances the game
 * gameStepsPerFrame ticks while playing each tick's sounds, polls input, then renders. Key presses
 * reach the game first and then startInput's UI handling of zoom, volume and pause.
 */
package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogicInterface;
import torrotia.com.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.com.darkmagic.core.event.scenario.PurpleManEvent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;
import torrotia.com.darkmagic.io.graphics.Renderer;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.sound.Sound;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public class GameLoop {

	private final Supplier<Boolean> shouldContinue;
	private final GameLogicInterface game;
	private final Renderer renderer;
	private final Sound sound;
	private final Input input;

	/**
	 * togglePause flips this between 1 and 0; at 0 the loop keeps polling input and rendering but
	 * runs no ticks.
	 */
	private int gameStepsPerFrame = 1;
	/**
	 * Stays 0 unless DISPLAY_FPS is on, because only then does fpsCounter write it.
	 */
	private float fps;

	public GameLoop(Supplier<Boolean> shouldContinue, GameLogicInterface game, Renderer renderer, Sound sound, Input input) {
		this.shouldContinue = shouldContinue;
		this.game = game;
		this.renderer = renderer;
		this.sound = sound;
		this.input = input;
	}

	public void start() {

		long lastTime = System.nanoTime();
		final int targetFps = GlobalConstants.TARGET_FPS;
		BiConsumer<Long, Long> fpsCounter = fpsCounter(targetFps);

		while (shouldContinue.get()) {

			syncFrameRate(targetFps, lastTime);

			long thisTime = System.nanoTime();
			fpsCounter.accept(thisTime, lastTime);
			lastTime = thisTime;

			IntStream.range(0, gameStepsPerFrame)
					.forEach(step -> {
						game.oneTick();
						game.getSoundInstructions().forEach(sound::play);
					});

			input.poll(this::startInput, game::endInput);

			renderer.render(game, fps);
		}
	}

	private void startInput(Input.InputCode code) {

		game.startInput(code);
		
		switch (code) {
			case UI_ZOOM_OUT:
				renderer.setScale(renderer.getScale() - 1);
				break;
			case UI_ZOOM_IN:
				renderer.setScale(renderer.getScale() + 1);
				break;
			case UI_MUTE_SOUND:
				// Any positive volume mutes to 0 and 0 restores 1, so a volume of 0.5 comes back
				// as 1 after two presses.
				sound.setMasterVolume(sound.getMasterVolume() > 0 ? 0 : 1);
				break;
			case SC_TEST_AREA:
				__test_area();
				break;
			case SC_HOTLOAD_GRAPHICS:
				((OpenGLRenderer)renderer).__reinitialize();
				break;
			case UI_PAUSE:
				togglePause();
				System.out.println("gameStepsPerFrame = " + gameStepsPerFrame);
				break;
			case UI_TICK:
				game.oneTick();
				renderer.render(game, 0f);
				break;
		}
	}

	private void syncFrameRate(float fps, long lastNanos) {
		// At 35 fps the period is 28,571,428 ns; one millisecond is taken off, so the wait ends
		// about 27.6 ms after the previous frame, checked after each 1 ms sleep.
		long targetNanos = lastNanos + (long) (1_000_000_000f / fps) - 1_000_000L;
		try {
			while (System.nanoTime() < targetNanos) {
				Thread.sleep(1L);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void togglePause() {
		gameStepsPerFrame = gameStepsPerFrame == 0 ? 1 : 0;
	}


	private void __test_area() {
		ControllableAgent player = Globals.logic.getPlayer();
		// A PurpleMan player gets a PurpleManEvent built from an empty JSON object; otherwise a
		// maximum-level BlueWizard replaces the player, persisted state is cleared and the test
		// region loads.
		if (player instanceof PurpleMan) {
			new PurpleManEvent(Globals.objectMapper.createObjectNode()).trigger(player);
		} else {
			player = new BlueWizard();
			Globals.logic.setPlayer(player);
			player.getProgress().setLevel(Integer.MAX_VALUE);
			Globals.persistService.clear();
			SaveAndLoad.persistHasSave(GlobalConstants.SAVE_FILE_PATH);
			new LoadRegionEvent("maps/regions/testregion2", null).trigger(player);
		}
	}

	private BiConsumer<Long, Long> fpsCounter(int everyXFrame) {

		if (!GlobalConstants.DISPLAY_FPS) {
			return (unusedNow, unusedLast) -> { };
		}

		AtomicInteger triggerEveryFrame = new AtomicInteger(0);

		return (now, last) -> {
			// Samples once every everyXFrame frames, from that single frame's interval: 28.6 ms
			// between frames gives about 35 fps.
			if (triggerEveryFrame.incrementAndGet() >= everyXFrame) {
				triggerEveryFrame.set(0);
				fps = 1_000_000_000f / (now - last);
			}
		};
	}
}
