/*
 * Stand-in for com.skjegstad.utils.BloomFilter (java-bloomfilter), which Maven Central does not
 * serve. It keeps only the members this project calls and delegates to Guava's BloomFilter.
 */
package com.skjegstad.utils;

import com.google.common.hash.Funnel;
import com.google.common.hash.PrimitiveSink;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class BloomFilter<E> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final com.google.common.hash.BloomFilter<E> filter;

    public BloomFilter(double falsePositiveProbability, int expectedNumberOfElements) {
        filter = com.google.common.hash.BloomFilter.create(new ToStringFunnel<E>(), expectedNumberOfElements,
                falsePositiveProbability);
    }

    public void add(E element) {
        filter.put(element);
    }

    public boolean contains(E element) {
        return filter.mightContain(element);
    }

    private static class ToStringFunnel<E> implements Funnel<E> {
        private static final long serialVersionUID = 1L;

        @Override
        public void funnel(E from, PrimitiveSink into) {
            // A null element is hashed as "null" here; the real class throws NullPointerException.
            into.putString(String.valueOf(from), StandardCharsets.UTF_8);
        }
    }
}
