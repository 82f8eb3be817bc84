/*
 * Tests the Perceptron: the demo main prints its weights after each learning round until no sample
 * is wrong, a single learn step moves only the weights whose input is true, a wrong input length
 * is refused, and a clone learns on weights of its own.
 */
package com.lanrerel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PerceptronTest {

	@Test
	void demoPrintsItsRoundsUntilAllSamplesAreLearnt() {
		// System.out is swapped for a buffer while main runs and is restored in finally, even if
		// main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Perceptron.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Carriage returns are removed so the expected "\n" texts match whatever line separator
		// the platform uses.
		String s = out.toString().replace("\r", "");
		assertTrue(s.contains("weights after learning round 2:\nsynapse 0: 1\nsynapse 1: 1\nsynapse 2: -2"), s);
		assertTrue(s.contains("0 out of 4 are still wrong"), s);
		assertTrue(s.trim().endsWith("done after 3 learning rounds"), s);
	}

	@Test
	void learningMovesOnlyTrueSynapsesAndRejectsWrongInputLength() {
		Perceptron p = new Perceptron(1, 2);
		// One learn step with inputs {true, false} and target true raises weight 0 from 0 to 1 and
		// leaves weight 1 alone, so {false, true} still gives false.
		p.learn(new boolean[] {true, false}, true);
		assertTrue(p.compute(new boolean[] {true, false}));
		assertFalse(p.compute(new boolean[] {false, true}));
		// An input array whose length differs from the perceptron's input count is refused before
		// anything is computed.
		assertThrows(IllegalArgumentException.class, () -> p.compute(new boolean[] {true}));
	}

	@Test
	void cloneLearnsOnItsOwnWeights() throws Exception {
		Perceptron p = new Perceptron(1, 2);
		Perceptron copy = (Perceptron) p.clone();
		copy.learn(new boolean[] {true, false}, true);
		// The copy's learn step raised its own weight 0 to 1 while the original's stays 0, so the
		// two share no weight array.
		assertEquals(1, copy.getWeight(0));
		assertEquals(0, p.getWeight(0));
	}
}
