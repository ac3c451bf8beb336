/*
 * Page positions shared by ExamPagerAdapter and StExamScoreFragment's tab buttons.
 */
@file:JvmName("ExamPagerAdapterKt")

package com.dradalor.ui.student.st_exam_score

const val EXAM_MARKS_PAGE = 0

const val OWN_EXAM_PAGE = 1
