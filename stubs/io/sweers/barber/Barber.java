// Stand-in for Barber, the XML attribute styler: style() finds the generated *$$Barbershop class
// of the view's class (or of its nearest superclass that has one) and lets it read the styled
// attributes into the view's fields. A view whose classes have no barbershop is left as it is.
package io.sweers.barber;

import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public final class Barber {
    private static final IBarbershop<Object> NO_OP = new IBarbershop<Object>() {
        @Override
        public void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        }
    };
    private static final Map<Class<?>, IBarbershop<Object>> BARBERSHOPS = new HashMap<>();

    private Barber() {
    }

    /** Generated per styled class as Class$$Barbershop. */
    public interface IBarbershop<T> {
        void style(T target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable) {
        style(target, attrs, styleable, 0, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr) {
        style(target, attrs, styleable, defStyleAttr, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        barbershopFor(target.getClass()).style(target, attrs, styleable, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("unchecked")
    private static synchronized IBarbershop<Object> barbershopFor(Class<?> targetClass) {
        IBarbershop<Object> barbershop = BARBERSHOPS.get(targetClass);
        if (barbershop != null) {
            return barbershop;
        }
        barbershop = NO_OP;
        for (Class<?> c = targetClass; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            try {
                Class<?> shopClass = Class.forName(c.getName() + "$$Barbershop", true, c.getClassLoader());
                barbershop = (IBarbershop<Object>) shopClass.getDeclaredConstructor().newInstance();
                break;
            } catch (ClassNotFoundException e) {
                // no barbershop for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + c.getName() + "$$Barbershop", e);
            }
        }
        BARBERSHOPS.put(targetClass, barbershop);
        return barbershop;
    }
}
