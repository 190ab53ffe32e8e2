package flipboard.flipchat;

import android.graphics.Color;
import android.net.Uri;

import android.support.v4.f.l;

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

import rx.a$6;
import rx.a.b;
import rx.a.f;
import rx.a_2;
import rx.b_2;
import rx.g.g;
import rx.internal.operators.bl;
import rx.j;
import rx.k;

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
        // Not synchronized, so two threads calling this at once could each create a client;
        // callers here reach it from the background scheduler.
        if (layerClient == null) {
            LayerClient.Options options = new LayerClient.Options();
            options.googleCloudMessagingSenderId(FlipboardManager.sharedInstance.getConfigSetting().GoogleNotificationSenderID);
            layerClient = LayerClient.newInstance(FlipboardApplication.instance, "", options);
        }
    }

    /**
     * An observable of a connected and authenticated Layer client.
     */
    static a_2<LayerClient> clientObservable = a_2.a(new b_2<LayerClient>() {
        @Override
        public final void call(final j<? super LayerClient> subscriber) {
            // Signals the start of the subscription before any listener is registered, so events
            // that fire during setup are delivered to a started subscriber.
            subscriber.d();
            FlipchatRepository.initialize();

            // Listeners are registered on every subscription and never unregistered here, so
            // repeated subscriptions stack further listeners on the shared client.
            layerClient.registerConnectionListener(new LayerConnectionListener() {
                @Override
                public final void onConnectionConnected(LayerClient client) {
                    // Authentication is started only once the connection is up; its result arrives
                    // through the authentication listener below.
                    client.authenticate();
                }

                @Override
                public final void onConnectionDisconnected(LayerClient client) {
                    // A disconnect ends the stream with a null error, so downstream error handlers
                    // must cope with a null Throwable.
                    subscriber.a((Throwable) null);
                }

                @Override
                public final void onConnectionError(LayerClient client, LayerException e) {
                    subscriber.a(e);
                }
            });

            layerClient.registerAuthenticationListener(new LayerAuthenticationListener() {
                @Override
                public final void onAuthenticated(LayerClient client, String userId) {
                    // Emitting the client and then completing makes this a single-value stream;
                    // operators that wait for completion rely on that.
                    subscriber.a(client);
                    subscriber.a();
                }

                @Override
                public final void onDeauthenticated(LayerClient client) {

                }

                @Override
                public final void onAuthenticationChallenge(final LayerClient client, String nonce) {
                    // The nonce is exchanged with Flap for an identity token; a failed request
                    // ends the client stream with that error.
                    FlapService.getFlapNetwork().authenticateWithLayer(nonce).b(new j<LayerTokenResponse>() {
                        @Override
                        public final void a(LayerTokenResponse layerTokenResponse) {
                            client.answerAuthenticationChallenge(layerTokenResponse.token);
                        }

                        @Override
                        public final void a() {

                        }

                        @Override
                        public final void a(Throwable e) {
                            subscriber.a(e);
                        }
                    });
                }

                @Override
                public final void onAuthenticationError(LayerClient client, LayerException e) {
                    subscriber.a(e);
                }
            });

            // Unsubscribing disconnects the shared client, which also affects every other stream
            // built on it.
            subscriber.a(g.a(new rx.a.a() {
                @Override
                public final void a() {
                    layerClient.disconnect();
                }
            }));

            // An already authenticated client is emitted at once, connecting first if needed,
            // instead of waiting for a callback that will not come again.
            if (!layerClient.isAuthenticated()) {
                layerClient.authenticate();
            } else {
                if (!layerClient.isConnected()) {
                    layerClient.connect();
                }
                subscriber.a(layerClient);
                subscriber.a();
            }
        }
    }).b(FlipboardManager.backgroundScheduler).c();

    /**
     * An observable of all Layer changes.
     */
    public final static a_2<LayerChange> changes = a_2.a(new b_2<LayerChange>() {
        // Each subscriber gets its own event listener once the client is ready; the chain below
        // shares one upstream among all subscribers.
        @Override
        public final void call(final j<? super LayerChange> subscriber) {
            subscriber.d();
            a_2<LayerClient> source = clientObservable;
            b<LayerClient> onClient = new b<LayerClient>() {
                @Override
                public final void call(final LayerClient client) {
                    // The background-thread listener means changes are emitted off the main
                    // thread, so subscribers must switch threads before touching UI.
                    final LayerChangeEventListener listener = new LayerChangeEventListener.BackgroundThread() {
                        @Override
                        public final void onEventAsync(LayerChangeEvent layerChangeEvent) {
                            List<LayerChange> events = layerChangeEvent.getChanges();
                            for (LayerChange change : events) {
                                subscriber.a(change);
                            }
                        }
                    };
                    client.registerEventListener(listener);
                    // Unregistering on unsubscribe keeps a dead subscriber from receiving further
                    // changes on the shared client.
                    subscriber.a(g.a(new rx.a.a() {
                        @Override
                        public final void a() {
                            client.unregisterEventListener(listener);
                        }
                    }));
                }
            };
            b<Throwable> onError = new b<Throwable>() {
                @Override
                public final void call(Throwable throwable) {
                    subscriber.a(throwable);
                }
            };
            // Keeps the client subscription so it can be released together with this stream.
            final k subscription = source.b(new a$6(source, onError, onClient));
            subscriber.a(g.a(new rx.a.a() {
                @Override
                public final void a() {
                    subscription.b();
                }
            }));
        }
    }).b(FlipboardManager.backgroundScheduler).e().a().d();

    /**
     * An observable of all new messages received or constructed by the client. This observable
     * is filtered to contain only messages with supported MIME types and shared since it may be
     * consumed by several other observables.
     */
    static final a_2<Message> messages = changes
            .b(new f<LayerChange, Boolean>() {
                @Override
                public final Boolean call(LayerChange layerChange) {
                    // Only newly inserted messages count; edits and deletions of messages are
                    // dropped here.
                    return layerChange.getObjectType() == LayerObject.Type.MESSAGE && layerChange.getChangeType() == LayerChange.Type.INSERT;
                }
            })
            .e(new f<LayerChange, Message>() {
                @Override
                public final Message call(LayerChange layerChange) {
                    return (Message) layerChange.getObject();
                }
            })
            .b(new f<Message, Boolean>() {
                @Override
                public final Boolean call(Message message) {
                    // Only the first message part decides the type; a message with no parts would
                    // throw here, and parts of other types such as "flipboard/ignore" are filtered
                    // out.
                    return SUPPORTED_MIME_TYPES.contains(message.getMessageParts().get(0).getMimeType());
                }
            }).e().a().d();

    /**
     * Messages converted to notifications which can be displayed by the client.
     */
    public final static a_2<Notification> notifications = messages
            .d(new f<Message, a_2<Notification>>() {
                @Override
                public final a_2<Notification> call(Message message) {
                    // Pairs the converted message with its converted conversation so the
                    // notification carries both.
                    return a_2.b(
                        a_2.b(message).d(messageMapper),
                        a_2.b(message.getConversation()).d(conversationMapper),
                        new rx.a.g<FLMessage, FLConversation, Notification>() {
                            @Override
                            public final Notification a(FLMessage flMessage, FLConversation flConversation) {
                                return new Notification(flConversation, flMessage);
                            }
                        });
                }
            })
            .b(new f<Notification, Boolean>() {
                @Override
                public final Boolean call(Notification notification) {
                    // Messages written by the current user are dropped so users are not notified
                    // of their own sends.
                    return !notification.message.author.equals(FLParticipant.me());
                }
            }).e().a().d();

    /**
     * Delete the conversation from Layer for all participants.
     *
     * @param conversation The conversation to be deleted.
     * @return An observable which emits true when the conversation is deleted.
     */
    public static a_2<Boolean> deleteConversation(final FLConversation conversation) {
        return clientObservable.d(new f<LayerClient, a_2<Boolean>>() {
            @Override
            public final a_2<Boolean> call(LayerClient client) {
                final Conversation layerConversation = client.getConversation(Uri.parse(conversation.id));
                // The watcher is built before delete is called so the deletion change is not
                // missed; it completes on the first change of any kind after the conversation
                // reports deleted.
                a_2<Boolean> deleteResult = changes
                    .c(new f<LayerChange, Boolean>() {
                        @Override
                        public final Boolean call(LayerChange layerChange) {
                            return layerConversation.isDeleted();
                        }
                    })
                    .e(new f<LayerChange, Boolean>() {
                        @Override
                        public final Boolean call(LayerChange layerChange) {
                            return true;
                        }
                    });
                // Deletion applies for every participant, not only the local user.
                layerConversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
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
        // Fire-and-forget: the result is not returned and any error is not handled by the caller.
        clientObservable.c(new b<LayerClient>() {
            @Override
            public final void call(LayerClient client) {
                client.getConversation(Uri.parse(conversation.id))
                .send(typing ? LayerTypingIndicatorListener.TypingIndicator.STARTED : LayerTypingIndicatorListener.TypingIndicator.FINISHED);
            }
        });
    }

    /**
     * Send an item in the specified conversation.
     *
     * @param conversation The conversation in which to send the item.
     * @return An observable which emits the sent item.
     */
    public static a_2<FLMessage> sendItem(FLConversation conversation, FeedItem item) {
        // The item travels as JSON bytes and its title becomes the push text; messageMapper
        // decodes it with the same mapper.
        return sendMessage(conversation, JsonMapper.toJson(item).getBytes(), "flipboard/item", item.title);
    }

    /**
     * Send a text message in the specified conversation.
     *
     * @param conversation The conversation in which to send the plain text message.
     * @return An observable which emits the sent text message.
     */
    public static a_2<FLMessage> sendText(FLConversation conversation, String text) {
        // Uses the platform default charset, while messageMapper decodes with the same default.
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
    private static a_2<FLMessage> sendMessage(final FLConversation conversation, final byte[] data, final String mimeType, final String pushText) {
        return clientObservable.d(new f<LayerClient, a_2<FLMessage>>() {
            @Override
            public final a_2<FLMessage> call(LayerClient client) {
                Conversation layerConversation = client.getConversation(Uri.parse(conversation.id));
                MessageOptions options = new MessageOptions();
                options.pushNotificationMessage(pushText);
                final Message message = client.newMessage(options, new MessagePart[]{client.newMessagePart(mimeType, data)});
                // Built before sending so the send-confirmation change cannot be missed; emits
                // once the first change after the message reports sent.
                a_2<Message> sent = changes
                    .c(new f<LayerChange, Boolean>() {
                        @Override
                        public final Boolean call(LayerChange layerChange) {
                            return message.isSent();
                        }
                    })
                    .e(new f<LayerChange, Message>() {
                        @Override
                        public final Message call(LayerChange layerChange) {
                            return message;
                        }
                    });
                layerConversation.send(message);
                // Updates the caller's conversation object so its last message reflects the send
                // without reloading.
                return sent.d(messageMapper).b(new b<FLMessage>() {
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
    public static a_2<FLMessage> getMessages(final FLConversation conversation) {
        return clientObservable.d(new f<LayerClient, a_2<FLMessage>>() {
            @Override
            public final a_2<FLMessage> call(LayerClient client) {
                // Existing messages are buffered until the query completes, then followed by live
                // messages, so history always precedes new arrivals.
                a_2<FLMessage> messageQuery = a_2.a(client.getMessages(client.getConversation(Uri.parse(conversation.id))))
                        .b(new f<Message, Boolean>() {
                            @Override
                            public final Boolean call(Message message) {
                                return SUPPORTED_MIME_TYPES.contains(message.getMessageParts().get(0).getMimeType());
                            }
                        })
                        .a(messageMapper)
                        .a(new BufferUntilComplete());
                a_2<FLMessage> newMessages = messages
                        .b(new f<Message, Boolean>() {
                            @Override
                            public final Boolean call(Message message) {
                                // Keeps only live messages whose conversation id matches this
                                // conversation's id.
                                return message.getConversation().getId().equals(Uri.parse(conversation.id));
                            }
                        })
                        .a(messageMapper);
                return a_2.a(messageQuery, newMessages);
            }
        });
    }

    /**
     * Get conversation changes observable. This observable contains an initial list of existing
     * conversations from Layer, plus any new/updated conversations from subsequent Layer events.
     *
     * @return An observable which shows existing conversations and any events on them.
     */
    public static a_2<Change<FLConversation>> getConversationChanges() {
        return clientObservable.d(new f<LayerClient, a_2<Change<FLConversation>>>() {
            @Override
            public final a_2<Change<FLConversation>> call(LayerClient client) {
                // Existing conversations are reported as inserts so consumers treat initial and
                // live data the same way.
                a_2<Change<FLConversation>> initialObservable = a_2.a(client.getConversations())
                        .a(conversationMapper)
                        .e(new f<FLConversation, Change<FLConversation>>() {
                            @Override
                            public final Change<FLConversation> call(FLConversation conversation) {
                                return new Change<FLConversation>(conversation, Change.Type.INSERT);
                            }
                        })
                        .b(hasMultipleParticipants)
                        .a(new BufferUntilComplete());
                a_2<Change<FLConversation>> changesObservable = changes
                        .b(new f<LayerChange, Boolean>() {
                            @Override
                            public final Boolean call(LayerChange layerChange) {
                                return layerChange.getObjectType() == LayerObject.Type.CONVERSATION;
                            }
                        })
                        .a(new f<LayerChange, a_2<Change<FLConversation>>>() {
                            @Override
                            public final a_2<Change<FLConversation>> call(LayerChange layerChange) {
                                LayerChange.Type changeType = layerChange.getChangeType();
                                return a_2.b(
                                    a_2.b((Conversation) layerChange.getObject()).a(conversationMapper),
                                    a_2.b(changeType == LayerChange.Type.INSERT ? Change.Type.INSERT : (changeType == LayerChange.Type.DELETE ? Change.Type.DELETE : Change.Type.UPDATE)),
                                    new PairCreator()
                                );
                            }
                        })
                        .e(new f<l<FLConversation, Change.Type>, Change<FLConversation>>() {
                            @Override
                            public final Change<FLConversation> call(l<FLConversation, Change.Type> flConversationTypePair) {
                                return new Change<FLConversation>(flConversationTypePair.a, flConversationTypePair.b);
                            }
                        })
                        .b(hasMultipleParticipants);
                return a_2.a(initialObservable, changesObservable);
            }
        });
    }

    /**
     * Excludes conversations with fewer than two participants and changes whose converted value is
     * null.
     */
    static final f<? super Change<FLConversation>, Boolean> hasMultipleParticipants = new f<Change<FLConversation>, Boolean>() {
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
    public static a_2<FLConversation> getOrCreateConversation(final String participantId) {
        return clientObservable
                .d(new f<LayerClient, a_2<Conversation>>() {
                    @Override
                    public final a_2<Conversation> call(LayerClient client) {
                        // Reuses the first existing conversation with this participant instead of
                        // creating a duplicate.
                        List<Conversation> conversations = client.getConversationsWithParticipants(participantId);
                        if (conversations.size() > 0) {
                            return a_2.b(conversations.get(0));
                        } else {
                            a_2<Conversation> createResult;
                            Conversation conversation = client.newConversation(participantId);
                            // Picks a random index in 0 to 7; the value is stored as "#RRGGBB" so
                            // conversationMapper can parse it back with Color.parseColor.
                            int color = CONVERSATION_COLORS[(int) (Math.random() * CONVERSATION_COLORS.length)];
                            conversation.putMetadataAtKeyPath("color", String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color)));
                            // An empty "flipboard/ignore" message is sent to materialize the new
                            // conversation; SUPPORTED_MIME_TYPES keeps it out of message lists.
                            final Message message = client.newMessage(client.newMessagePart("flipboard/ignore", new byte[]{}));
                            // The message is sent before the watcher is built and again
                            // afterwards, so the sent state may already hold when watching starts.
                            conversation.send(message);
                            a_2<Message> sent = changes
                                .c(new f<LayerChange, Boolean>() {
                                    @Override
                                    public final Boolean call(LayerChange layerChange) {
                                        return message.isSent();
                                    }
                                })
                                .e(new f<LayerChange, Message>() {
                                    @Override
                                    public final Message call(LayerChange layerChange) {
                                        return message;
                                    }
                                });
                            conversation.send(message);
                            createResult = sent.e(new f<Message, Conversation>() {
                                @Override
                                public final Conversation call(Message message) {
                                    return message.getConversation();
                                }
                            });
                            return createResult;
                        }
                    }
                })
                .a(new f<Conversation, a_2<FLConversation>>() {
                    @Override
                    public final a_2<FLConversation> call(final Conversation conversation) {
                        return a_2.b(conversation.getParticipants())
                            .d(participantsMapper)
                            .e(new f<List<FLParticipant>, FLConversation>() {
                                @Override
                                public final FLConversation call(List<FLParticipant> participants) {
                                    FLConversation result = new FLConversation();
                                    result.id = conversation.getId().toString();
                                    result.participants = participants;
                                    // The color metadata is expected to be present; conversations
                                    // created elsewhere without it would make parseColor fail.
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
    public static a_2<FLConversation> getConversationById(final String conversationId) {
        return clientObservable
                .e(new f<LayerClient, Conversation>() {
                    @Override
                    public final Conversation call(LayerClient client) {
                        return client.getConversation(Uri.parse(conversationId));
                    }
                })
                .d(conversationMapper);
    }

    /**
     * Map a list of user IDs to an observable of participants information. This method first
     * queries Flap for user information, then pairs each result with the supplied user IDs and
     * collects the participants into a list.
     */
    static f<List<String>, a_2<List<FLParticipant>>> participantsMapper = Memoize.memoize(new f<List<String>, a_2<List<FLParticipant>>>() {
        @Override
        public final a_2<List<FLParticipant>> call(final List<String> userIds) {
            return FlapService.getFlapNetwork()
                    .publicUserInfo(userIds)
                    .e(new f<SectionListItem, List<SectionListItem>>() {
                        @Override
                        public final List<SectionListItem> call(SectionListItem sectionListItem) {
                            return sectionListItem.items;
                        }
                    })
                    .a(new f<List<SectionListItem>, a_2<SectionListItem>>() {
                        @Override
                        public final a_2<SectionListItem> call(List<SectionListItem> sectionListItems) {
                            return a_2.a(sectionListItems);
                        }
                    })
                    .e(new f<SectionListItem, FLParticipant>() {
                        @Override
                        public final FLParticipant call(SectionListItem item) {
                            FLParticipant participant = new FLParticipant();
                            participant.name = item.title;
                            participant.avatar = item.image.smallURL;
                            participant.sectionLink = (String) item.remoteid;
                            return participant;
                        }
                    })
                    .a(new bl(userIds,
                            new rx.a.g<FLParticipant, String, FLParticipant>() {
                                @Override
                                public final FLParticipant a(FLParticipant flParticipant, String s) {
                                    flParticipant.id = s;
                                    return flParticipant;
                                }
                            }
                    ))
                    .g()
                    .c();
        }
    });

    /**
     * Map a message to an observable of the message's author and the message itself in Flipchat
     * data format.
     */
    static f<Message, a_2<FLMessage>> messageMapper = Memoize.memoize(new f<Message, a_2<FLMessage>>() {
        @Override
        public final a_2<FLMessage> call(final Message message) {
            return a_2.b(
                a_2.a(new b_2<MessagePart>() {
                    @Override
                    public final void call(final j<? super MessagePart> subscriber) {
                        // Only the first part is used; its data is downloaded on demand when not
                        // already present locally.
                        MessagePart messagePart = message.getMessageParts().get(0);
                        subscriber.d();
                        if (messagePart.getData() != null) {
                            subscriber.a(messagePart);
                            subscriber.a();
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
                                    subscriber.a(messagePart);
                                    subscriber.a();
                                }

                                @Override
                                public final void onProgressError(MessagePart messagePart, Operation operation, Throwable throwable) {
                                    subscriber.a(throwable);
                                }
                            });
                        }
                    }
                }),
                a_2.b(Collections.singletonList(message.getSender().getUserId())).d(participantsMapper),
                new rx.a.g<MessagePart, List<FLParticipant>, FLMessage>() {
                    @Override
                    public final FLMessage a(MessagePart part, List<FLParticipant> participants) {
                        switch (part.getMimeType()) {
                            case "text/plain":
                                return new FLMessage(message.getId().toString(), participants.get(0), new String(part.getData()), null);
                            case "flipboard/item":
                                return new FLMessage(message.getId().toString(), participants.get(0), null, JsonMapper.fromJson(part.getData(), FeedItem.class));
                            default:
                                // Unsupported types yield null, so consumers must tolerate null
                                // messages.
                                return null;
                        }
                    }
                }
            ).c();
        }
    });

    /**
     * Map a conversation to an observable of the conversation's metadata and last message in
     * Flipchat data format.
     */
    static f<Conversation, a_2<FLConversation>> conversationMapper = new f<Conversation, a_2<FLConversation>>() {
        @Override
        public final a_2<FLConversation> call(final Conversation conversation) {
            return a_2.b(
                a_2.b(conversation.getParticipants())
                .d(participantsMapper)
                .e(new f<List<FLParticipant>, FLConversation>() {
                    @Override
                    public final FLConversation call(List<FLParticipant> participants) {
                        FLConversation result = new FLConversation();
                        result.id = conversation.getId().toString();
                        result.color = Color.parseColor((String) conversation.getMetadata().get("color"));
                        result.participants = participants;
                        return result;
                    }
                }),
                a_2.b(conversation.getLastMessage()).d(messageMapper),
                new rx.a.g<FLConversation, FLMessage, FLConversation>() {
                    @Override
                    public final FLConversation a(FLConversation flConversation, FLMessage flMessage) {
                        flConversation.lastMessage = flMessage;
                        return flConversation;
                    }
                }
            );
        }
    };
}
