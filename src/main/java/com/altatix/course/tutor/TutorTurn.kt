/*
 * One earlier exchange, which TutorPrompt writes out as a Learner line and a Tutor line.
 */
package com.altatix.course.tutor

data class TutorTurn(val question: String, val answer: String)
