/*
 * Both BooleanMapper methods return false only for the exact text "false" in any letter case, and
 * true for other non-null strings. Padded " false ", blank, empty and arbitrary strings all map to
 * true, so no trimming takes place. The two methods differ only for null: fromNullOrFalseToFalse
 * gives false, fromNullOrNotFalseToTrue gives true.
 */
package com.selvavel.rest.pagination;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class BooleanMapperTest {

  @ParameterizedTest
  @ValueSource(strings = {"false", "FALSE"})
  void mapNullOrFalseToFalse_ShouldMapStringToFalse(String stringValuesToMap) {
    assertThat(BooleanMapper.fromNullOrFalseToFalse(stringValuesToMap)).isFalse();
  }

  @Test
  void mapNullOrFalseToFalse_ShouldMapNullToFalse() {
    assertThat(BooleanMapper.fromNullOrFalseToFalse(null)).isFalse();
  }

  @ParameterizedTest
  @ValueSource(strings = {"true", " false ", "TRUE", " true ", "random", " ", ""})
  void mapNullOrFalseToFalse_ShouldMapStringToTrue(String stringValuesToMap) {
    assertThat(BooleanMapper.fromNullOrFalseToFalse(stringValuesToMap)).isTrue();
  }

  @ParameterizedTest
  @ValueSource(strings = {"false", "FALSE"})
  void mapNullOrNotFalseToTrue_ShouldMapStringToFalse(String stringValuesToMap) {
    assertThat(BooleanMapper.fromNullOrNotFalseToTrue(stringValuesToMap)).isFalse();
  }

  @Test
  void mapNullOrNotFalseToTrue_ShouldMapNullToTrue() {
    assertThat(BooleanMapper.fromNullOrNotFalseToTrue(null)).isTrue();
  }

  @ParameterizedTest
  @ValueSource(strings = {"true", " false ", "TRUE", " true ", "random", " ", ""})
  void mapNullOrNotFalseToTrue_ShouldMapStringToTrue(String stringValuesToMap) {
    assertThat(BooleanMapper.fromNullOrNotFalseToTrue(stringValuesToMap)).isTrue();
  }

}
