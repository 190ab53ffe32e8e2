/*
 * Wraps one shared Layer messaging client in RxJava observables so callers can read conversations
 * and messages, send text or feed items, create conversations and delete them. Every operation
 * starts from clientObservable, which builds the client, connects it and authenticates it with a
 * token fetched from the Flap network. That observable caches the ready client until an error,
 * after which the next subscriber starts over. Layer change events reach callers through the
 * shared changes stream, which messages and notifications filter and convert. Raw Layer objects
 * become FLMessage, FLConversation and FLParticipant through three mapper functions, and two of
 * them are wrapped with Memoize.memoize.
 */
package flipboard.flipchat;

import android.graphics.Color;
import android.net.Uri;

import android.support.v4.util.Pair;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.listeners.LayerProgressListener;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;

import flipboard.json.JsonMapper;
import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.model.flapresponse.LayerTokenResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.BufferUntilComplete;
import flipboard.toolbox.rx.Memoize;
import flipboard.toolbox.rx.PairCreator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.Subscriptions;

/**
 * Class which makes calls to the Layer and Flap network layers to provide a simpler interface for
 * interacting with the Flipchat backend
 */
public final class FlipchatRepository {

    /**
     * A list of MIME types which Flipchat can parse
     */
    static final List<String> SUPPORTED_MIME_TYPES = Arrays.asList("text/plain", "flipboard/item");

    /**
     * Shared Layer client.
     */
    static LayerClient layerClient;

    /**
     * The list of possible conversation colors. Used to give conversations an ID color for
     * Flipchat UI.
     */
    public static final int[] CONVERSATION_COLORS = {
        -8274595, -10642755, -12403295, -933558,
        -1864448, -12359290, -5159304, -12359035
    };

    /**
     * Create a Layer client if there is not an existing
     * client.
     */
    public static void initialize() {
        // Only the first call builds a client. Later calls keep the existing instance, so every
        // observable here shares one client, and the options below apply only when it is first
        // built.
        if (layerClient == null) {
            LayerClient.Options options = new LayerClient.Options();
            // Passes the configured Google Cloud Messaging sender ID to the client options so the
            // client is set up for push delivery.
            options.googleCloudMessagingSenderId(FlipboardManager.sharedInstance.getConfigSetting().GoogleNotificationSenderID);
            layerClient = LayerClient.newInstance(FlipboardApplication.instance, "", options);
        }
    }

    /**
     * Shares the result of the source among subscribers; after an error the next subscriber
     * subscribes to the source again.
     */
    private static <T> Observable<T> cacheUntilError(final Observable<T> source) {
        // Holds the cache currently shared by all subscriptions of the returned observable. Null
        // means the next subscriber must build a fresh cache from source.
        final AtomicReference<Observable<T>> cached = new AtomicReference<Observable<T>>();
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public final Observable<T> call() {
                final Observable<T> current;
                // The lock makes the check and the set one step, so two subscribers arriving
                // together share one cache() instead of each subscribing to source separately.
                synchronized (cached) {
                    if (cached.get() == null) {
                        // cache() subscribes to source once and replays every item and the
                        // terminal event to each later subscriber, so a completed result is reused
                        // without running source again.
                        cached.set(source.cache());
                    }
                    current = cached.get();
                }
                // On error the slot is cleared only if it still holds this same cache. For
                // example, A gets cache C1, C1 fails and the slot becomes null, then B builds C2;
                // a late error seen through C1 compares against C2 and leaves it in place.
                return current.doOnError(new Action1<Throwable>() {
                    @Override
                    public final void call(Throwable throwable) {
                        cached.compareAndSet(current, null);
                    }
                });
            }
        });
    }

    /**
     * Sends the client's changes to the subscriber until it unsubscribes.
     */
    private static void emitChanges(final LayerClient client, final Subscriber<? super LayerChange> subscriber) {
        // Each change in an event is forwarded on its own, in the order getChanges returns them.
        // Forwarding keeps going until the subscriber unsubscribes, because nothing here completes
        // the subscriber.
        final LayerChangeEventListener listener = new LayerChangeEventListener.BackgroundThread() {
            @Override
            public final void onEventAsync(LayerChangeEvent layerChangeEvent) {
                List<LayerChange> events = layerChangeEvent.getChanges();
                for (LayerChange change : events) {
                    subscriber.onNext(change);
                }
            }
        };
        client.registerEventListener(listener);
        // Ties the listener's lifetime to the subscription. Without this, the client would keep
        // calling a subscriber that has gone away and would keep it reachable.
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public final void call() {
                client.unregisterEventListener(listener);
            }
        }));
    }

    /**
     * Changes on the client, with the listener registered before the action runs.
     */
    private static Observable<LayerChange> changesAfter(final LayerClient client, final Action0 action) {
        // The listener pushes changes whether or not downstream has asked for them, so
        // onBackpressureBuffer holds the excess for consumers that request in small batches.
        return Observable.create(new Observable.OnSubscribe<LayerChange>() {
            @Override
            public final void call(final Subscriber<? super LayerChange> subscriber) {
                emitChanges(client, subscriber);
                // Runs after emitChanges so that any change the action causes is seen by the
                // listener already in place.
                action.call();
            }
        }).onBackpressureBuffer();
    }

    /**
     * An observable of a connected and authenticated Layer client.
     */
    static Observable<LayerClient> clientObservable = cacheUntilError(Observable.create(new Observable.OnSubscribe<LayerClient>() {
        @Override
        public final void call(final Subscriber<? super LayerClient> subscriber) {
            // The whole setup runs on FlipboardManager.backgroundScheduler because of the
            // subscribeOn applied to this source. initialize() guarantees layerClient is non-null
            // before the listeners below are attached to it.
            subscriber.onStart();
            FlipchatRepository.initialize();

            // A successful connection goes straight on to authenticate(), and the result of that
            // arrives through the authentication listener below. A connection error fails this
            // subscriber, and cacheUntilError then lets the next subscriber try again.
            layerClient.registerConnectionListener(new LayerConnectionListener() {
                @Override
                public final void onConnectionConnected(LayerClient client) {
                    client.authenticate();
                }

                @Override
                public final void onConnectionDisconnected(LayerClient client) {
                    subscriber.onError((Throwable) null);
                }

                @Override
                public final void onConnectionError(LayerClient client, LayerException e) {
                    subscriber.onError(e);
                }
            });

            layerClient.registerAuthenticationListener(new LayerAuthenticationListener() {
                @Override
                public final void onAuthenticated(LayerClient client, String userId) {
                    // Emits the ready client once and completes. The cache replays this pair to
                    // every later subscriber until an error clears it.
                    subscriber.onNext(client);
                    subscriber.onCompleted();
                }

                @Override
                public final void onDeauthenticated(LayerClient client) {

                }

                @Override
                public final void onAuthenticationChallenge(final LayerClient client, String nonce) {
                    // Answers the challenge by asking the Flap network for a token for this nonce.
                    // Answering with the token leads to onAuthenticated. If the token request
                    // fails, the whole client observable fails.
                    FlapService.getFlapNetwork().authenticateWithLayer(nonce).subscribe(new Subscriber<LayerTokenResponse>() {
                        @Override
                        public final void onNext(LayerTokenResponse layerTokenResponse) {
                            client.answerAuthenticationChallenge(layerTokenResponse.token);
                        }

                        @Override
                        public final void onCompleted() {

                        }

                        @Override
                        public final void onError(Throwable e) {
                            subscriber.onError(e);
                        }
                    });
                }

                @Override
                public final void onAuthenticationError(LayerClient client, LayerException e) {
                    subscriber.onError(e);
                }
            });

            // Disconnects the client when this subscription to the source is unsubscribed.
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public final void call() {
                    layerClient.disconnect();
                }
            }));

            // Handles three cases. If the client is not authenticated, it calls authenticate and
            // waits for the listeners to emit. If it is authenticated but disconnected, it starts
            // connecting and emits at once without waiting for the connection. If it is
            // authenticated and connected, it emits at once.
            if (!layerClient.isAuthenticated()) {
                layerClient.authenticate();
            } else {
                if (!layerClient.isConnected()) {
                    layerClient.connect();
                }
                subscriber.onNext(layerClient);
                subscriber.onCompleted();
            }
        }
    }).subscribeOn(FlipboardManager.backgroundScheduler));

    /**
     * An observable of all Layer changes.
     */
    public final static Observable<LayerChange> changes = Observable.create(new Observable.OnSubscribe<LayerChange>() {
        @Override
        public final void call(final Subscriber<? super LayerChange> subscriber) {
            subscriber.onStart();
            // publish().refCount() on this stream shares one upstream subscription, and so one
            // change listener per client, among all subscribers. It subscribes when the first
            // subscriber arrives and unsubscribes when the last one leaves.
            Observable<LayerClient> source = clientObservable;
            Action1<LayerClient> onClient = new Action1<LayerClient>() {
                @Override
                public final void call(final LayerClient client) {
                    // The listener is attached to the outer subscriber, not to the client
                    // subscription, so changes keep flowing after clientObservable completes. They
                    // stop only when this subscriber unsubscribes.
                    emitChanges(client, subscriber);
                }
            };
            Action1<Throwable> onError = new Action1<Throwable>() {
                @Override
                public final void call(Throwable throwable) {
                    subscriber.onError(throwable);
                }
            };
            // Keeps the subscription to the client so that unsubscribing from changes also drops a
            // client request that is still pending. Failures in getting the client are passed on
            // to the subscriber.
            final Subscription subscription = source.subscribe(onClient, onError);
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public final void call() {
                    subscription.unsubscribe();
                }
            }));
        }
    }).subscribeOn(FlipboardManager.backgroundScheduler).publish().refCount().onBackpressureBuffer();

    /**
     * An observable of all new messages received or constructed by the client. This observable
     * is filtered to contain only messages with supported MIME types and shared since it may be
     * consumed by several other observables.
     */
    static final Observable<Message> messages = changes
            .filter(new Func1<LayerChange, Boolean>() {
                @Override
                public final Boolean call(LayerChange layerChange) {
                    // Keeps only inserted message objects. Updates and deletions of messages, and
                    // every change to other object types, are dropped.
                    return layerChange.getObjectType() == LayerObject.Type.MESSAGE && layerChange.getChangeType() == LayerChange.Type.INSERT;
                }
            })
            .map(new Func1<LayerChange, Message>() {
                @Override
                public final Message call(LayerChange layerChange) {
                    // The object-type check in the filter above is what makes this cast hold.
                    return (Message) layerChange.getObject();
                }
            })
            .filter(new Func1<Message, Boolean>() {
                @Override
                public final Boolean call(Message message) {
                    // Only the first part's MIME type decides. For example, the empty
                    // "flipboard/ignore" message sent by getOrCreateConversation is dropped here.
                    // Every message must have at least one part.
                    return SUPPORTED_MIME_TYPES.contains(message.getMessageParts().get(0).getMimeType());
                }
            }).publish().refCount().onBackpressureBuffer();

    /**
     * Messages converted to notifications which can be displayed by the client.
     */
    public final static Observable<Notification> notifications = messages
            .flatMap(new Func1<Message, Observable<Notification>>() {
                @Override
                public final Observable<Notification> call(Message message) {
                    // zip emits only when both the converted message and the converted
                    // conversation arrive. An error from either mapper ends this shared stream for
                    // every subscriber.
                    return Observable.zip(
                        Observable.just(message).flatMap(messageMapper),
                        Observable.just(message.getConversation()).flatMap(conversationMapper),
                        new Func2<FLMessage, FLConversation, Notification>() {
                            @Override
                            public final Notification call(FLMessage flMessage, FLConversation flConversation) {
                                return new Notification(flConversation, flMessage);
                            }
                        });
                }
            })
            .filter(new Func1<Notification, Boolean>() {
                @Override
                public final Boolean call(Notification notification) {
                    // Drops messages whose author equals FLParticipant.me(), so the current user's
                    // own messages produce no notification.
                    return !notification.message.author.equals(FLParticipant.me());
                }
            }).publish().refCount().onBackpressureBuffer();

    /**
     * Delete the conversation from Layer for all participants.
     *
     * @param conversation The conversation to be deleted.
     * @return An observable which emits true when the conversation is deleted.
     */
    public static Observable<Boolean> deleteConversation(final FLConversation conversation) {
        return clientObservable.flatMap(new Func1<LayerClient, Observable<Boolean>>() {
            @Override
            public final Observable<Boolean> call(LayerClient client) {
                final Conversation layerConversation = client.getConversation(Uri.parse(conversation.id));
                // The listener is registered before delete is called so the deletion change is not
                // missed; it completes on the first change of any kind after the conversation
                // reports deleted.
                Observable<Boolean> deleteResult = changesAfter(client, new Action0() {
                    @Override
                    public final void call() {
                        layerConversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                    }
                })
                    .first(new Func1<LayerChange, Boolean>() {
                        @Override
                        public final Boolean call(LayerChange layerChange) {
                            return layerConversation.isDeleted();
                        }
                    })
                    .map(new Func1<LayerChange, Boolean>() {
                        @Override
                        public final Boolean call(LayerChange layerChange) {
                            return true;
                        }
                    });
                // first() completes after one match and unsubscribes the changesAfter listener. If
                // the conversation never reports deleted, this observable never emits, because
                // changes do not complete by themselves.
                return deleteResult;
            }
        });
    }

    /**
     * Send a typing indicator for this conversation. This is used to show a "user is typing"
     * indicator for other participants of this conversation.
     *
     * @param conversation The conversation on which to send the typing indicator.
     * @param typing       true if typing, false otherwise
     */
    public static void setTyping(final FLConversation conversation, final boolean typing) {
        // Fire-and-forget: it subscribes at once and returns nothing. The empty error handler
        // means that a failure to get the client simply skips the indicator, and no
        // OnErrorNotImplementedException is thrown.
        clientObservable.subscribe(new Action1<LayerClient>() {
            @Override
            public final void call(LayerClient client) {
                client.getConversation(Uri.parse(conversation.id))
                .send(typing ? LayerTypingIndicatorListener.TypingIndicator.STARTED : LayerTypingIndicatorListener.TypingIndicator.FINISHED);
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable throwable) {
            }
        });
    }

    /**
     * Send an item in the specified conversation.
     *
     * @param conversation The conversation in which to send the item.
     * @return An observable which emits the sent item.
     */
    public static Observable<FLMessage> sendItem(FLConversation conversation, FeedItem item) {
        // The item travels as JSON bytes under "flipboard/item", and messageMapper turns it back
        // into a FeedItem with JsonMapper.fromJson. The item title becomes the push text.
        return sendMessage(conversation, JsonMapper.toJson(item).getBytes(), "flipboard/item", item.title);
    }

    /**
     * Send a text message in the specified conversation.
     *
     * @param conversation The conversation in which to send the plain text message.
     * @return An observable which emits the sent text message.
     */
    public static Observable<FLMessage> sendText(FLConversation conversation, String text) {
        // Encodes with the platform default charset. messageMapper decodes with new String(bytes),
        // which also uses the default charset, so both sides match.
        return sendMessage(conversation, text.getBytes(), "text/plain", text);
    }

    /**
     * Send a message in the specified conversation.
     *
     * @param conversation The conversation in which to send the message.
     * @param data         The data for the message part.
     * @param mimeType     The MIME type of the data signifies the content in the data.
     * @param pushText     The text for a push notification for the message.
     * @return An observable which emits the sent message.
     */
    private static Observable<FLMessage> sendMessage(final FLConversation conversation, final byte[] data, final String mimeType, final String pushText) {
        return clientObservable.flatMap(new Func1<LayerClient, Observable<FLMessage>>() {
            @Override
            public final Observable<FLMessage> call(LayerClient client) {
                final Conversation layerConversation = client.getConversation(Uri.parse(conversation.id));
                MessageOptions options = new MessageOptions();
                // The push text is what recipients see in a push notification; the message part
                // carries the actual content.
                options.pushNotificationMessage(pushText);
                // Builds a message with a single part. That part's MIME type is what the messages
                // stream and getMessages later filter on.
                final Message message = client.newMessage(options, new MessagePart[]{client.newMessagePart(mimeType, data)});
                // Registers its listener before sending so the send-confirmation change cannot be
                // missed; emits once the first change after the message reports sent.
                Observable<Message> sent = changesAfter(client, new Action0() {
                    @Override
                    public final void call() {
                        layerConversation.send(message);
                    }
                })
                    .first(new Func1<LayerChange, Boolean>() {
                        @Override
                        public final Boolean call(LayerChange layerChange) {
                            return message.isSent();
                        }
                    })
                    .map(new Func1<LayerChange, Message>() {
                        @Override
                        public final Message call(LayerChange layerChange) {
                            return message;
                        }
                    });
                // The sent message is converted through messageMapper and stored as the
                // conversation's lastMessage. This way the caller's FLConversation reflects the
                // send without waiting for a conversation change.
                return sent.flatMap(messageMapper).doOnNext(new Action1<FLMessage>() {
                    @Override
                    public final void call(FLMessage flMessage) {
                        conversation.lastMessage = flMessage;
                    }
                });
            }
        });
    }

    /**
     * Get messages for the specified conversation, filtered to only supported MIME types.
     *
     * @param conversation The conversation to query messages for.
     * @return An observable showing the current messages in the conversation and any changes.
     */
    public static Observable<FLMessage> getMessages(final FLConversation conversation) {
        return clientObservable.flatMap(new Func1<LayerClient, Observable<FLMessage>>() {
            @Override
            public final Observable<FLMessage> call(LayerClient client) {
                // Takes a snapshot of the conversation's existing messages and keeps those whose
                // first part has a supported MIME type. concatMap converts them one at a time, so
                // the output keeps the order getMessages returned.
                Observable<FLMessage> messageQuery = Observable.from(client.getMessages(client.getConversation(Uri.parse(conversation.id))))
                        .filter(new Func1<Message, Boolean>() {
                            @Override
                            public final Boolean call(Message message) {
                                return SUPPORTED_MIME_TYPES.contains(message.getMessageParts().get(0).getMimeType());
                            }
                        })
                        .concatMap(messageMapper)
                        .lift(new BufferUntilComplete());
                // Live messages for this conversation, matched by comparing the message's
                // conversation Uri with conversation.id parsed as a Uri.
                Observable<FLMessage> newMessages = messages
                        .filter(new Func1<Message, Boolean>() {
                            @Override
                            public final Boolean call(Message message) {
                                return message.getConversation().getId().equals(Uri.parse(conversation.id));
                            }
                        })
                        .concatMap(messageMapper);
                // concat emits every existing message first and subscribes to the live stream only
                // after the snapshot completes.
                return Observable.concat(messageQuery, newMessages);
            }
        });
    }

    /**
     * Get conversation changes observable. This observable contains an initial list of existing
     * conversations from Layer, plus any new/updated conversations from subsequent Layer events.
     *
     * @return An observable which shows existing conversations and any events on them.
     */
    public static Observable<Change<FLConversation>> getConversationChanges() {
        return clientObservable.flatMap(new Func1<LayerClient, Observable<Change<FLConversation>>>() {
            @Override
            public final Observable<Change<FLConversation>> call(LayerClient client) {
                // Every existing conversation is reported as an INSERT before any live change.
                Observable<Change<FLConversation>> initialObservable = Observable.from(client.getConversations())
                        .concatMap(conversationMapper)
                        .map(new Func1<FLConversation, Change<FLConversation>>() {
                            @Override
                            public final Change<FLConversation> call(FLConversation conversation) {
                                return new Change<FLConversation>(conversation, Change$Type.INSERT);
                            }
                        })
                        .filter(hasMultipleParticipants)
                        .lift(new BufferUntilComplete());
                Observable<Change<FLConversation>> changesObservable = changes
                        .filter(new Func1<LayerChange, Boolean>() {
                            @Override
                            public final Boolean call(LayerChange layerChange) {
                                // Only conversation changes pass. Message and other object changes
                                // are handled by the messages stream instead.
                                return layerChange.getObjectType() == LayerObject.Type.CONVERSATION;
                            }
                        })
                        .concatMap(new Func1<LayerChange, Observable<Pair<FLConversation, Change$Type>>>() {
                            @Override
                            public final Observable<Pair<FLConversation, Change$Type>> call(LayerChange layerChange) {
                                LayerChange.Type changeType = layerChange.getChangeType();
                                // Pairs the converted conversation with its change type: INSERT
                                // stays INSERT, DELETE stays DELETE, and every other type becomes
                                // UPDATE. Deleted conversations still go through
                                // conversationMapper.
                                return Observable.zip(
                                    Observable.just((Conversation) layerChange.getObject()).concatMap(conversationMapper),
                                    Observable.just(changeType == LayerChange.Type.INSERT ? Change$Type.INSERT : (changeType == LayerChange.Type.DELETE ? Change$Type.DELETE : Change$Type.UPDATE)),
                                    new PairCreator()
                                );
                            }
                        })
                        .map(new Func1<Pair<FLConversation, Change$Type>, Change<FLConversation>>() {
                            @Override
                            public final Change<FLConversation> call(Pair<FLConversation, Change$Type> flConversationTypePair) {
                                return new Change<FLConversation>(flConversationTypePair.first, flConversationTypePair.second);
                            }
                        })
                        .filter(hasMultipleParticipants);
                // Existing conversations come first; live changes are subscribed to only after the
                // initial list completes.
                return Observable.concat(initialObservable, changesObservable);
            }
        });
    }

    /**
     * Keeps a change only if its value is non-null and has at least two participants.
     * participantsMapper pairs results with IDs by position and stops at the shorter side, so if
     * the Flap network returns one user for two IDs, the list has one entry and the conversation
     * is dropped.
     */
    static final Func1<? super Change<FLConversation>, Boolean> hasMultipleParticipants = new Func1<Change<FLConversation>, Boolean>() {
        @Override
        public final Boolean call(Change<FLConversation> conversationChange) {
            return conversationChange.value != null && conversationChange.value.participants.size() >= 2;
        }
    };

    /**
     * Get an existing conversation or create a conversation (if none exists).
     *
     * @param participantId The ID of the participant the conversation is with.
     * @return An observable of the conversation.
     */
    public static Observable<FLConversation> getOrCreateConversation(final String participantId) {
        return clientObservable
                .flatMap(new Func1<LayerClient, Observable<Conversation>>() {
                    @Override
                    public final Observable<Conversation> call(LayerClient client) {
                        // Reuses the first conversation returned for this participant. If several
                        // exist, the rest are ignored.
                        List<Conversation> conversations = client.getConversationsWithParticipants(participantId);
                        if (conversations.size() > 0) {
                            return Observable.just(conversations.get(0));
                        } else {
                            Observable<Conversation> createResult;
                            final Conversation conversation = client.newConversation(participantId);
                            // Math.random() lies in [0, 1), so the product lies in [0, 8) and the
                            // cast truncates it to an index from 0 to 7. For example, 0.99 times 8
                            // gives 7.92, which becomes 7.
                            int color = CONVERSATION_COLORS[(int) (Math.random() * CONVERSATION_COLORS.length)];
                            // Stores the color as "#RRGGBB" without alpha. For example, red 18,
                            // green 52 and blue 86 become "#123456". Color.parseColor in the
                            // mappers reads this string back.
                            conversation.putMetadataAtKeyPath("color", String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color)));
                            // The empty message's MIME type is not in SUPPORTED_MIME_TYPES, so the
                            // messages stream and getMessages drop it. The conversation returned
                            // below is taken from this message once it has been sent.
                            final Message message = client.newMessage(client.newMessagePart("flipboard/ignore", new byte[]{}));
                            // Registers its listener before sending so the send-confirmation
                            // change cannot be missed, as in sendMessage.
                            Observable<Message> sent = changesAfter(client, new Action0() {
                                @Override
                                public final void call() {
                                    conversation.send(message);
                                }
                            })
                                .first(new Func1<LayerChange, Boolean>() {
                                    @Override
                                    public final Boolean call(LayerChange layerChange) {
                                        return message.isSent();
                                    }
                                })
                                .map(new Func1<LayerChange, Message>() {
                                    @Override
                                    public final Message call(LayerChange layerChange) {
                                        return message;
                                    }
                                });
                            createResult = sent.map(new Func1<Message, Conversation>() {
                                @Override
                                public final Conversation call(Message message) {
                                    return message.getConversation();
                                }
                            });
                            return createResult;
                        }
                    }
                })
                .concatMap(new Func1<Conversation, Observable<FLConversation>>() {
                    @Override
                    public final Observable<FLConversation> call(final Conversation conversation) {
                        // Builds the FLConversation like conversationMapper does, but never sets
                        // lastMessage.
                        return Observable.just(conversation.getParticipants())
                            .flatMap(participantsMapper)
                            .map(new Func1<List<FLParticipant>, FLConversation>() {
                                @Override
                                public final FLConversation call(List<FLParticipant> participants) {
                                    FLConversation result = new FLConversation();
                                    result.id = conversation.getId().toString();
                                    result.participants = participants;
                                    result.color = Color.parseColor((String) conversation.getMetadata().get("color"));
                                    return result;
                                }
                            });
                    }
                });
    }

    /**
     * Get conversation by ID.
     *
     * @param conversationId ID for the conversation query.
     * @return An observable of the conversation.
     */
    public static Observable<FLConversation> getConversationById(final String conversationId) {
        return clientObservable
                .map(new Func1<LayerClient, Conversation>() {
                    @Override
                    public final Conversation call(LayerClient client) {
                        // Looks the conversation up by parsing the given ID as a Uri, then
                        // converts it with conversationMapper.
                        return client.getConversation(Uri.parse(conversationId));
                    }
                })
                .flatMap(conversationMapper);
    }

    /**
     * Map a list of user IDs to an observable of participants information. This method first
     * queries Flap for user information, then pairs each result with the supplied user IDs and
     * collects the participants into a list.
     */
    static Func1<List<String>, Observable<List<FLParticipant>>> participantsMapper = Memoize.memoize(new Func1<List<String>, Observable<List<FLParticipant>>>() {
        @Override
        public final Observable<List<FLParticipant>> call(final List<String> userIds) {
            // The function is wrapped with Memoize.memoize, and its observable with
            // cacheUntilError. A completed lookup is replayed to later subscribers, while a failed
            // one runs the request again on the next subscription.
            return cacheUntilError(FlapService.getFlapNetwork()
                    .publicUserInfo(userIds)
                    .map(new Func1<SectionListItem, List<SectionListItem>>() {
                        @Override
                        public final List<SectionListItem> call(SectionListItem sectionListItem) {
                            // The response holds the users in its items list, which is flattened
                            // below into single entries.
                            return sectionListItem.items;
                        }
                    })
                    .concatMap(new Func1<List<SectionListItem>, Observable<SectionListItem>>() {
                        @Override
                        public final Observable<SectionListItem> call(List<SectionListItem> sectionListItems) {
                            return Observable.from(sectionListItems);
                        }
                    })
                    .map(new Func1<SectionListItem, FLParticipant>() {
                        @Override
                        public final FLParticipant call(SectionListItem item) {
                            FLParticipant participant = new FLParticipant();
                            participant.name = item.title;
                            participant.avatar = item.image.smallURL;
                            participant.sectionLink = (String) item.remoteid;
                            return participant;
                        }
                    })
                    .zipWith(userIds,
                            new Func2<FLParticipant, String, FLParticipant>() {
                                @Override
                                public final FLParticipant call(FLParticipant flParticipant, String s) {
                                    flParticipant.id = s;
                                    return flParticipant;
                                }
                            }
                    )
                    .toList());
        }
    });

    /**
     * Map a message to an observable of the message's author and the message itself in Flipchat
     * data format.
     */
    static Func1<Message, Observable<FLMessage>> messageMapper = Memoize.memoize(new Func1<Message, Observable<FLMessage>>() {
        @Override
        public final Observable<FLMessage> call(final Message message) {
            // Zips the message's first part, downloaded if needed, with its sender's participant
            // info. Both must arrive before an FLMessage is built, and cacheUntilError lets a
            // failed download or lookup run again on a later subscription.
            return cacheUntilError(Observable.zip(
                Observable.create(new Observable.OnSubscribe<MessagePart>() {
                    @Override
                    public final void call(final Subscriber<? super MessagePart> subscriber) {
                        MessagePart messagePart = message.getMessageParts().get(0);
                        subscriber.onStart();
                        // If the data is already present, the part is emitted at once. Otherwise
                        // it is downloaded, and the part is emitted on completion or the download
                        // error is passed on.
                        if (messagePart.getData() != null) {
                            subscriber.onNext(messagePart);
                            subscriber.onCompleted();
                        } else {
                            messagePart.download(new LayerProgressListener() {
                                @Override
                                public final void onProgressStart(MessagePart messagePart, Operation operation) {

                                }

                                @Override
                                public final void onProgressUpdate(MessagePart messagePart, Operation operation, long l) {

                                }

                                @Override
                                public final void onProgressComplete(MessagePart messagePart, Operation operation) {
                                    subscriber.onNext(messagePart);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public final void onProgressError(MessagePart messagePart, Operation operation, Throwable throwable) {
                                    subscriber.onError(throwable);
                                }
                            });
                        }
                    }
                }),
                Observable.just(Collections.singletonList(message.getSender().getUserId())).flatMap(participantsMapper),
                new Func2<MessagePart, List<FLParticipant>, FLMessage>() {
                    @Override
                    public final FLMessage call(MessagePart part, List<FLParticipant> participants) {
                        // Text parts become message text and "flipboard/item" parts become a
                        // parsed FeedItem. Any other type yields null.
                        switch (part.getMimeType()) {
                            case "text/plain":
                                // The author is the first entry of the participant list for the
                                // single sender ID looked up above.
                                return new FLMessage(message.getId().toString(), participants.get(0), new String(part.getData()), null);
                            case "flipboard/item":
                                return new FLMessage(message.getId().toString(), participants.get(0), null, JsonMapper.fromJson(part.getData(), FeedItem.class));
                            default:
                                return null;
                        }
                    }
                }
            ));
        }
    });

    /**
     * Map a conversation to an observable of the conversation's metadata and last message in
     * Flipchat data format.
     */
    static Func1<Conversation, Observable<FLConversation>> conversationMapper = new Func1<Conversation, Observable<FLConversation>>() {
        @Override
        public final Observable<FLConversation> call(final Conversation conversation) {
            // Zips the participants lookup with the converted last message. Unlike the other
            // mappers, this one is not memoized, so each call builds new observables.
            return Observable.zip(
                Observable.just(conversation.getParticipants())
                .flatMap(participantsMapper)
                .map(new Func1<List<FLParticipant>, FLConversation>() {
                    @Override
                    public final FLConversation call(List<FLParticipant> participants) {
                        FLConversation result = new FLConversation();
                        result.id = conversation.getId().toString();
                        // Reads back the "#RRGGBB" string that getOrCreateConversation stores
                        // under "color".
                        result.color = Color.parseColor((String) conversation.getMetadata().get("color"));
                        result.participants = participants;
                        return result;
                    }
                }),
                conversation.getLastMessage() == null
                    ? Observable.just((FLMessage) null)
                    : Observable.just(conversation.getLastMessage()).flatMap(messageMapper),
                new Func2<FLConversation, FLMessage, FLConversation>() {
                    @Override
                    public final FLConversation call(FLConversation flConversation, FLMessage flMessage) {
                        flConversation.lastMessage = flMessage;
                        return flConversation;
                    }
                }
            );
        }
    };
}
