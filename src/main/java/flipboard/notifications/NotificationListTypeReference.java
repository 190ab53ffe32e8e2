/*
 * Its empty body lets this subclass keep the full generic type ArrayList<NotificationMessage> for
 * runtime use.
 */
package flipboard.notifications;

import flipboard.model.NotificationMessage;
import flipboard.json.TypeReference;

import java.util.ArrayList;

public final class NotificationListTypeReference extends TypeReference<ArrayList<NotificationMessage>> {
}
