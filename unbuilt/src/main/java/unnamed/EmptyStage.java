/*
 * Pipeline stage whose execute only advances the writer and ignores every other argument. INSTANCE
 * is a shared instance.
 */
package unnamed;

public final class EmptyStage extends PipelineStage {
   public static final EmptyStage INSTANCE = new EmptyStage(0, 0, 3);

   @Override
   public void execute(StageArguments arguments, db target, StageWriter writer, StageObserver observer, StageContext context) {
      writer.advance();
   }

   public EmptyStage(int first, int second, int third) {
      super(first, second, third);
   }
}
