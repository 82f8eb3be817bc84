package com.lanrerel.ai;

import java.io.Serializable;

/**
This class is a simple Perceptron implementation.
<p>It sums up the weights of all true synapses and compares that sum
with the threshold to create the 'true' output signal if the threshold
is reached or exceeded.
All weights are of type <code>int</code>. To learn from wrong results simple
increments or decrements are applied to all true synapses depending on the desired output.
<p>The computational part:
<pre>
    double sum = 0;
    for (int i = 0; i < input.length; i++)
       if (input[i]) sum += weight[i];
    return (sum >= threshold);
</pre>
<p>The learning part:
<pre>
    if (compute(input) == output) return;  // it already works
    if (output) {  // increase the weights of all true synapses:
       for (int i = 0; i < weight.length; i++)
          if (input[i]) weight[i]++;
    } else {  // decrease the weights of all true synapses:
       for (int i = 0; i < weight.length; i++)
          if (input[i]) weight[i]--;
    }
</pre>
<p>Public methods:
<ul>
<li><code>boolean compute(boolean[] input)</code>: returns the neuron output for a given input</li>
<li><code>void learn(boolean[] input, boolean output)</code>: modifies weights for a given input to match a desired output</li>
<li><code>int getLength()</code>: returns the number of connection weights</li>
<li><code>int getWeight(int index)</code>: returns the weight of one synapse</li>
<li><code>int getThreshold()</code>: returns the threshold</li>
</ul>
 */
public class Perceptron implements Serializable, Cloneable {
  static final long serialVersionUID = -3928546738042593621L;
  private int[] weight;
  private int threshold;

/** creates a Perceptron with the given threshold and all weights set to 0 */
  public Perceptron(int threshold, int numberOfInputs) {
    weight = new int[numberOfInputs];
    this.threshold = threshold;
  }
  
/** boolean-to-boolean compute method
        @throws IllegalArgumentException if input doesn't match configuration
         */
  public synchronized boolean compute(boolean[] input) {
    // A mismatched input throws here. Since learn calls compute first, no weight has changed by
    // the time it throws.
    if (input.length != weight.length) {
       String s = "input length doesn't correspond to Perceptron configuration";
       throw new IllegalArgumentException(s);
       }
    // A double accumulator cannot overflow, however many large int weights are added.
    double sum = 0;  // of all matching weights
    for (int i = 0; i < input.length; i++)
      if (input[i]) sum += weight[i];
    // Reaching the threshold already counts as true. With threshold 1 and all weights 0, every
    // input gives false.
    return (sum >= threshold);
  }

/** learns one sample: produce output on given input */
  public synchronized void learn(boolean[] input, boolean result) {
    // Weights only move when the current output is wrong.
    if (compute(input) == result) return;
    // Only true synapses move. For an all-false input no weight changes, so its output depends on
    // the threshold alone.
    if (result) { // increase the weights for all true synapses:
      for (int i = 0; i < weight.length; i++)
        if (input[i]) weight[i]++;
    } else { // decrease the weights of all true synapses:
      for (int i = 0; i < weight.length; i++)
        if (input[i]) weight[i]--;
    }
  }

/** normally you should not touch the threshold after construction */
  protected void setThreshold(int threshold) { this.threshold = threshold; }
  public int getThreshold() { return threshold; }
  public int getLength() { return weight.length; }
  public int getWeight(int synapse) { return weight[synapse]; }

/** the clone gets its own copy of the weights */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    // super.clone would share the weight array, so the copy needs a fresh one to keep training
    // independent.
    Perceptron np = (Perceptron) super.clone();
    np.weight = new int[weight.length];
    for (int i = 0; i < weight.length; i++) np.weight[i] = weight[i];
    return np;
   }


/** Small Perceptron test: learns a few input patterns until all are memorized. */
   public static void main(String[] args) {
   class TData {  // combine input boolean-pattern and output
      boolean[] input;
      boolean result;
      TData(boolean[] input, boolean result) {
         this.input = input;
         this.result = result;
         }
      }
   TData[] tdata = {
      new TData(new boolean[] {true,  true,  true },  false),
      new TData(new boolean[] {true,  false, false},  true),
      new TData(new boolean[] {false, true,  false},  true),
      new TData(new boolean[] {false, false, false},  false)
      };
   // With these samples, the weights after rounds 0, 1 and 2 are (1,1,0), (1,1,-1) and (1,1,-2).
   // After round 2 all four samples match, and the run prints "done after 3 learning rounds".
   Perceptron p = new Perceptron(1, 3);
   // Starting at -1 makes sure the first round runs. The loop stops at zero errors or after 10
   // rounds.
   int error = -1;
   int n;
   for (n = 0; error != 0 && n < 10; n++) {
      for (int i = 0; i < tdata.length; i++)
         p.learn(tdata[i].input, tdata[i].result);
      System.out.println("weights after learning round " + n + ":");
      for (int i = 0; i < p.getLength(); i++)
         System.out.println("synapse " + i + ": " + p.getWeight(i));
      System.out.print("see if data is memorized ..  ");
      error = 0;
      for (int i = 0; i < tdata.length; i++) {
         if (p.compute(tdata[i].input) != tdata[i].result) error++;
        }
      System.out.println(error + " out of " + tdata.length + " are still wrong");
     }
   System.out.println("done after " + n + " learning rounds");
  }
}
