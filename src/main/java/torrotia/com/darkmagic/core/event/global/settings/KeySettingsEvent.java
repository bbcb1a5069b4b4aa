/*
 * Builds a non-blocking key-binding menu with one answer per rebindable input, followed by reset,
 * save and cancel. Choosing a key opens a SetKeyEvent, which captures raw key presses each tick.
 * When that dialog closes, it gets a fresh KeySettingsEvent from the event factory and reopens the
 * menu on the same key. Key changes go to the live input mapping first. SaveKeyBindings persists
 * them, CancelKeyBindings restores the saved ones, and ResetKeyBindings returns to defaults and
 * clears the saved ones. afterEventsLoaded must set the factory before any key dialog closes.
 */
package torrotia.com.darkmagic.core.event.global.settings;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.InternalDialog;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.extend.Answer;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.bool.Taut;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.settings.Settings;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class KeySettingsEvent implements InteractorEvent {
	private EventFactory eventFactory;
	/**
	 * The answer preselected when the menu opens. It is 0, the first key, unless a closing
	 * SetKeyEvent sets it before calling trigger.
	 */
	private int selectedIndex;

	public KeySettingsEvent(ObjectNode json) { }

	@Override public void afterBoardInit(Board board, Point2 pos) { }

	@Override public void afterEventsLoaded(EventFactory eventFactory) {
		this.eventFactory = eventFactory;
	}

	@Override public void trigger(Interactor interactor) {
		var dialog = StandardDialog.builder()
				.withDefaultFont(FontInstructionSet.byNumber(4))
				.withBlocking(false)
				.withIsReeling(false)
				.withSquareDimension(StandardDialog.Size.TINY.squareDimensions)
				.withText("KEY BINDINGS")
				.get();

		// The supplier reads eventFactory only when it is called, so a fresh "keySettings" event
		// is built each time a key dialog closes. The cast requires that name to build a
		// KeySettingsEvent.
		Supplier<KeySettingsEvent> callBack = () -> (KeySettingsEvent) eventFactory.create("keySettings");
		// Each key's index equals its position in this list and therefore in answers. This lets
		// selectedIndex point back at the same menu entry.
		var keys = List.of(
				new ModifiableKey(Input.InputCode.UP, 0, "Move up/north"),
				new ModifiableKey(Input.InputCode.RIGHT, 1, "Move right/east"),
				new ModifiableKey(Input.InputCode.DOWN, 2, "Move down/south"),
				new ModifiableKey(Input.InputCode.LEFT, 3, "Move left/west"),
				new ModifiableKey(Input.InputCode.A1, 4, "Attack 1"),
				new ModifiableKey(Input.InputCode.A2, 5, "Attack 2"),
				new ModifiableKey(Input.InputCode.A3, 6, "Attack 3"),
				new ModifiableKey(Input.InputCode.Y1, 7, "Interact")
		);
		// Labels read like "Attack 1: [name]", with "unknown" for names the normal font cannot
		// draw. getInputName must not return null, because Optional.of rejects null.
		List<Answer> answers = keys.stream().map(k ->
				new Answer(null,
						k.description + ": [" + Optional.of(Globals.input.getInputName(k.inputCode))
								.filter(n -> FontInstructionSet.normal().supports(n))
								.orElse("unknown") + "]",
						new SetKeyEvent(callBack, k),
						new Taut()))
				.collect(Collectors.toCollection(ArrayList::new));
		// The three action answers sit at positions 8 to 10, after the eight keys. selectedIndex
		// is only ever set to a key's position.
		answers.add(new Answer(null, "Reset to default", new ResetKeyBindings(), new Taut()));
		answers.add(new Answer(null, "Save", new SaveKeyBindings(), new Taut()));
		answers.add(new Answer(null, "Cancel", new CancelKeyBindings(), new Taut()));

		dialog = Answer.addAnswers(interactor, dialog, answers, answers.get(selectedIndex));
		Globals.logic.getDialogController().startDialog(dialog);
	}

	private static class ModifiableKey {
		final Input.InputCode inputCode;
		final int index;
		final String description;

		private ModifiableKey(Input.InputCode inputCode, int index, String description) {
			this.inputCode = inputCode;
			this.index = index;
			this.description = description;
		}
	}

	/**
	 * The capture dialog for one key. It renders its own text, polls raw keys every tick, and on
	 * OK or OPTIONS hands control back to a new menu.
	 */
	private static class SetKeyEvent implements InteractorEvent, InternalDialog {
		private final Supplier<KeySettingsEvent> callBack;
		private final ModifiableKey key;
		/**
		 * The raw key currently shown, or -1 before any key has been accepted.
		 */
		private int currentKey = -1;
		/**
		 * True when currentKey is already bound to a different input. In that case OK does not
		 * apply it.
		 */
		private boolean isReserved = false;
		private List<PositionedRenderInstruction> instructions = Collections.emptyList();
		private final PixelPoint position = StandardDialog.getStandardPosition(StandardDialog.Size.SMALL.squareDimensions);
		private final PixelPoint dimension = StandardDialog.pointAsPixelDimension(StandardDialog.Size.SMALL.squareDimensions);

		private SetKeyEvent(
				Supplier<KeySettingsEvent> callBack,
				ModifiableKey key
		) {
			this.callBack = callBack;
			this.key = key;
		}

		private void updateKey(int rawKey) {
			Globals.input.pollRaw();
			// Nonpositive codes, repeats of the key already shown, and the keys bound to OK and
			// OPTIONS are ignored. This means the text is rebuilt only for a new candidate, and
			// the confirm and cancel keys can never be captured.
			if (rawKey <= 0 || rawKey == currentKey
					|| rawKey == Globals.input.getRawKey(Input.InputCode.OK)
					|| rawKey == Globals.input.getRawKey(Input.InputCode.OPTIONS)) {
				return;
			}
			currentKey = rawKey;
			// Rebinding Attack 1 to the key used for Interact marks it "(reserved)" and drops the
			// accept hint. Pressing Attack 1's own key shows "(current)".
			isReserved = Globals.input.getInputCode(currentKey).filter(i -> i != key.inputCode).isPresent();
			boolean isCurrent = Globals.input.getInputCode(currentKey).filter(i -> i == key.inputCode).isPresent();
			String notice = isReserved ? "] (reserved)" : isCurrent ? "] (current)" : "]";
			String end = isReserved ?
					"\n\n|f2|[ESC]: cancel"
					: "\n\n|f2|[ESC]: cancel [ENTER]: accept";

			String keyName = Globals.input.getRawKeyName(currentKey)
					.filter(n -> FontInstructionSet.normal().supports(n))
					.orElse("unknown");
			String text = key.description + "|f2| (enter a key)|f1|\n\nKey = [" + keyName + notice + end;

			// Lays the text out from the dialog's position, wrapping at its pixel width.
			instructions = DialogCharacter.fromString(FontInstructionSet.normal(), text, getPosition(), getDimension().getX());
		}

		@Override public PixelPoint getPosition() {
			return position;
		}

		@Override public PixelPoint getDimension() {
			return dimension;
		}

		@Override public Stream<PositionedRenderInstruction> getRenderInstructions() {
			return instructions.stream();
		}

		@Override public boolean hasNext(Input.InputCode code) {
			return false;
		}

		@Override public void next(Input.InputCode code) { }

		/**
		 * OK on a non-reserved key changes only the live mapping; nothing is persisted until Save.
		 * OK and OPTIONS both close the dialog, and any other code keeps it open.
		 */
		@Override public boolean end(Input.InputCode code) {
			if (code == Input.InputCode.OK && !isReserved) {
				Globals.input.setMapping(key.inputCode, currentKey);
			}
			if (code != Input.InputCode.OPTIONS && code != Input.InputCode.OK) {
				return false;
			}
			// A new menu instance lets selectedIndex point at this key without touching the menu
			// that opened this dialog.
			KeySettingsEvent event = callBack.get();
			event.selectedIndex = this.key.index;
			event.trigger(null);
			return true;
		}

		@Override public boolean isBlocking() { return false; }

		@Override public void everyTick() {
			int rawKey = Globals.input.pollRaw();
			updateKey(rawKey);
		}

		@Override public void endReel() { }

		@Override public boolean isReeling() {
			return false;
		}

		@Override public void trigger(Interactor interactor) {
			// Starts from the key already bound to this input, so the dialog usually opens showing
			// it as "(current)".
			updateKey(Globals.input.getRawKey(key.inputCode));
			Globals.logic.getDialogController().startDialog(this);
		}
	}

	private static class SaveKeyBindings implements InteractorEvent {
		@Override public void trigger(Interactor interactor) {
			// only mappings that differ from the defaults are stored
			HashMap<Input.InputCode, Integer> customMappings = new HashMap<>(Globals.input.getMappings());
			Globals.input.defaultMappings().forEach(customMappings::remove);
			Settings settings = Globals.settingsService.getSettings()
					.mutate()
					.withKeyMappings(customMappings)
					.get();
			// This only persists the settings; the live mapping already holds these bindings from
			// SetKeyEvent.end.
			Globals.settingsService.setSettings(settings);
		}
	}

	private static class CancelKeyBindings implements InteractorEvent {
		@Override public void trigger(Interactor interactor) {
			// Rebuilds the live mapping as defaults plus the saved overrides. This discards
			// changes accepted in key dialogs since the last save.
			Globals.input.resetMappings();
			Globals.settingsService.getSettings().keyMappings
					.forEach((inputCode, rawKey) -> Globals.input.setMapping(inputCode, rawKey));
		}
	}

	private static class ResetKeyBindings implements InteractorEvent {
		@Override public void trigger(Interactor interactor) {
			// Clears live overrides and saved ones alike, so the defaults also apply after the
			// next settings load.
			Globals.input.resetMappings();
			Settings settings = Globals.settingsService.getSettings()
					.mutate()
					.withKeyMappings(Collections.emptyMap())
					.get();
			Globals.settingsService.setSettings(settings);
		}
	}
}
