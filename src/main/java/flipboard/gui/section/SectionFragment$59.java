/*
 * Holds tables that give constants of five enums small positive numbers, keyed by ordinal. Each
 * array is sized to its enum's value count, so any constant not listed keeps 0, which matches no
 * number given here. For example, Download$Status.Ready maps to 4 and
 * FLAdManager$Message.AD_RECEIVED maps to 1. Every entry is written in its own try block that
 * catches NoSuchFieldError, so a constant absent from the enum at run time skips only that entry
 * and leaves its slot at 0.
 */
package flipboard.gui.section;

import flipboard.io.Download$Status;
import flipboard.service.FLAdManager$Message;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.PlayerState;

final class SectionFragment$59 {
    /**
     * Only this table is created in its declaration; the other four are created inside the static
     * block just before their entries are filled.
     */
    static final int[] $SwitchMap$flipboard$io$Download$Status = new int[Download$Status.values().length];
    static final int[] $SwitchMap$flipboard$service$FLAdManager$Message;
    static final int[] $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage;
    static final int[] $SwitchMap$flipboard$service$audio$FLMediaPlayer$PlayerState;
    static final int[] $SwitchMap$flipboard$gui$section$SectionFragment$FLipHintType;

    static {
        try {
            // Download statuses are numbered 1 to 4 in listing order: Timeout, NotFound, Failed,
            // Ready.
            $SwitchMap$flipboard$io$Download$Status[Download$Status.Timeout.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$io$Download$Status[Download$Status.NotFound.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$io$Download$Status[Download$Status.Failed.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$io$Download$Status[Download$Status.Ready.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$flipboard$service$FLAdManager$Message = new int[FLAdManager$Message.values().length];
        try {
            $SwitchMap$flipboard$service$FLAdManager$Message[FLAdManager$Message.AD_RECEIVED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage = new int[FLAudioManager$AudioMessage.values().length];
        try {
            // Audio messages get 1 to 6 in listing order, and any other audio message stays 0.
            $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage[FLAudioManager$AudioMessage.PLAYERSTATE_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage[FLAudioManager$AudioMessage.SONG_CHANGED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage[FLAudioManager$AudioMessage.PLAYER_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage[FLAudioManager$AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage[FLAudioManager$AudioMessage.AUDIO_BECAME_ACTIVE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$service$audio$FLAudioManager$AudioMessage[FLAudioManager$AudioMessage.AUDIO_BECAME_INACTIVE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$flipboard$service$audio$FLMediaPlayer$PlayerState = new int[PlayerState.values().length];
        try {
            // Only PREPARED (1) and STARTED (2) are numbered; every other player state stays 0.
            $SwitchMap$flipboard$service$audio$FLMediaPlayer$PlayerState[PlayerState.PREPARED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$service$audio$FLMediaPlayer$PlayerState[PlayerState.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$flipboard$gui$section$SectionFragment$FLipHintType = new int[SectionFragment$FLipHintType.values().length];
        try {
            // flipToast maps to 1 and flipOrTapToast maps to 2.
            $SwitchMap$flipboard$gui$section$SectionFragment$FLipHintType[SectionFragment$FLipHintType.flipToast.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$flipboard$gui$section$SectionFragment$FLipHintType[SectionFragment$FLipHintType.flipOrTapToast.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
