/*
 * Callable reference to RegexMatchResult.next: invoke casts its single argument and returns that
 * match's next result. The static instance next is the shared object.
 */
package unnamed;

public final class MatchResultNext extends FunctionReference implements Continuation2 {
    public static final MatchResultNext next = new MatchResultNext(1, RegexMatchResult.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    @Override
    public final Object invoke(Object obj) {
        RegexMatchResult regexMatchResult = (RegexMatchResult) obj;
        return regexMatchResult.next();
    }

    public MatchResultNext(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
