package com.cyrinex.wikileitner;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks a card's word with TextToSpeech at the soundQuality setting: 0 the default engine, 1
 * network synthesis, 2 embedded synthesis. The listener is called when the utterance ends, and
 * also when nothing could be spoken.
 */
@SuppressWarnings("deprecation")
public class EntitySpeaker implements TextToSpeech.OnInitListener {
	final TextToSpeech.OnUtteranceCompletedListener listener;
	TextToSpeech tts;
	boolean ready;
	Entity pendingEntity;
	boolean pendingFlush;

	public EntitySpeaker(TextToSpeech.OnUtteranceCompletedListener listener) {
		this.listener = listener;
	}

	/**
	 * Speaks the word; flush cuts off what is playing, otherwise it is queued after it.
	 */
	public void speak(Entity entity, boolean flush) {
		if (entity == null) {
			listener.onUtteranceCompleted(null);
		} else if (!ready) {
			// The engine starts asynchronously; the word is spoken once onInit reports it ready.
			pendingEntity = entity;
			pendingFlush = flush;
			if (tts == null)
				tts = new TextToSpeech(App.context, this);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(entity._id));
			int quality = App.preferences.getInt("soundQuality", 0);
			if (quality == 1)
				params.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
			else if (quality == 2)
				params.put(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS, "true");
			if (tts.speak(entity.word, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params) != TextToSpeech.SUCCESS)
				listener.onUtteranceCompleted(params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
		}
	}

	@Override
	public void onInit(int status) {
		Entity entity = pendingEntity;
		pendingEntity = null;
		if (status == TextToSpeech.SUCCESS) {
			ready = true;
			tts.setLanguage(Locale.US);
			tts.setOnUtteranceCompletedListener(listener);
			if (entity != null)
				speak(entity, pendingFlush);
		} else {
			tts = null;
			if (entity != null)
				listener.onUtteranceCompleted(null);
		}
	}
}
