package flipboard.activities;

/**
 * DetailActivity for content that may turn with the device (images, web pages, non-Flipmag items).
 * Its manifest entry handles orientation and screen size changes itself, so a rotation keeps the
 * open page.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
