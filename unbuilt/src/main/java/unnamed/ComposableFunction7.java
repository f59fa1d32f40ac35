/*
 * Seven-argument function type whose arguments include a Boolean, a Composer and an Integer.
 */
package unnamed;

public interface ComposableFunction7 extends ComposableFunction {
    Object invoke(Object obj, Boolean bool, Object obj2, Object obj3, Object obj4, Composer composer, Integer num);
}
