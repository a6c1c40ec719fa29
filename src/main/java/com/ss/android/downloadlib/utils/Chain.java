/*
 * Builds a linked list of transformation steps in which each step's result becomes the next step's
 * input, and each step is tagged MAIN, CPU or IO. of creates an IO-tagged head, then and thenOn
 * append a step and return the new tail, and execute on any link walks back to the head and runs
 * it. Each run applies its function and then calls the next link's run, which may re-post that
 * link depending on its tag and ag.nf().
 */
package com.ss.android.downloadlib.utils;

import com.ss.android.downloadlib.e_2;
import com.ss.android.downloadlib.if_;

import java.lang.ref.SoftReference;

public class Chain<P, R> implements Runnable {


   private SoftReference<Transformer<P, R>> functionRef;
   private Chain<?, P> previous;
   private R result;

   private P input;

   private @ThreadType
   int threadType;

   private Chain<R, ?> next;

   private Chain(@ThreadType int threadType, Transformer<P, R> function, P p) {
      this.threadType = threadType;
      functionRef = new SoftReference<>(function);
      this.input = p;
   }

   private R getResult() {
      return result;
   }

   public static <P, R> Chain<P, R> of(Transformer<P, R> action, P p) {
      return new Chain<>(ThreadType.IO, action, p);
   }


   @Override
   public void run() {
      // Re-post this step to the thread it asked for before running it
      if (threadType == ThreadType.MAIN && !ag.nf()) {
         if_.nf().n().post(this);
         return;
      }
      if (threadType == ThreadType.CPU && ag.nf()) {
         e_2.nf().nf(this);
         return;
      }
      if (threadType == ThreadType.IO && ag.nf()) {
         e_2.nf().n(this);
         return;
      }
      // Links made by thenOn start with a null input, so they take the previous link's result
      // here; the head keeps the value given to of.
      if (input == null && previous != null) {
         input = previous.getResult();
      }
      Transformer<P, R> fun = functionRef.get();
      // The function is held only softly, so if the garbage collector clears it, this step and
      // every later link are skipped.
      if (fun == null) {
         return;
      }
      result = fun.apply(input);
      if (next != null) {
         next.run();
      }
   }

   public <NR> Chain<R, NR> thenOn(@ThreadType int threadType, Transformer<R, NR> action) {
      Chain<R, NR> chain = new Chain<>(threadType, action, null);
      this.next = chain;
      chain.previous = this;
      return chain;
   }

   /**
    * Steps added without a thread type default to MAIN.
    */
   public <NR> Chain<R, NR> then(Transformer<R, NR> action) {
      return thenOn(ThreadType.MAIN, action);
   }

   public void execute() {
      if (previous != null) {
         previous.execute();
      } else {
         run();
      }
   }

   public interface Transformer<PARAM, RESULT> {
      RESULT apply(PARAM object);
   }

   public @interface ThreadType {
      int MAIN = 0;
      int CPU = 1;
      int IO = 2;
   }

}
