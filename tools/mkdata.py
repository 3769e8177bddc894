#!/usr/bin/env python3
"""Writes the game's data files under src/main/resources/bin, in the formats
their loaders read. The art is placeholder: solid shapes of the sizes the code
cuts. The font is rendered from the bitmap fonts of Debian's xfonts-base (6x12,
ASCII) and xfonts-wqy (WenQuanYi 12 px, the rest), read with pcf2bdf.

    apt-get install xfonts-base xfonts-wqy pcf2bdf
    python3 tools/mkdata.py
"""
import os
import re
import struct
import subprocess
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
OUT = os.path.join(ROOT, 'src', 'main', 'resources', 'bin')
TEXT = set()  # every character the data draws, for the font


def utf(s):
    TEXT.update(s)
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def shorts(*v):
    return struct.pack('>%dh' % len(v), *v)


def ints(*v):
    return struct.pack('>%di' % len(v), *v)


def u8(*v):
    return struct.pack('>%db' % len(v), *v)


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images

def png(w, h, pixel):
    """pixel(x, y) -> 0xAARRGGBB"""
    rows = b''
    for y in range(h):
        rows += b'\0' + b''.join(struct.pack('>I', ((p & 0xFFFFFF) << 8) | (p >> 24 & 0xFF))
                                 for p in (pixel(x, y) for x in range(w)))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def solid(w, h, color):
    return png(w, h, lambda x, y: color)


def bands(w, h, a, b, size):
    return png(w, h, lambda x, y: a if (y // size) % 2 == 0 else b)


# ---------------------------------------------------------------- font

def bdf(path):
    bdf_file = '/tmp/' + os.path.basename(path) + '.bdf'
    subprocess.check_call(['pcf2bdf', '-o', bdf_file, path])
    glyphs, code, box, rows = {}, None, None, None
    for line in open(bdf_file, encoding='latin-1'):
        w = line.split()
        if not w:
            continue
        if w[0] == 'ENCODING':
            code = int(w[1])
        elif w[0] == 'BBX':
            box = [int(v) for v in w[1:]]
        elif w[0] == 'BITMAP':
            rows = []
        elif w[0] == 'ENDCHAR':
            glyphs[code] = (box, rows)
            rows = None
        elif rows is not None:
            rows.append(int(w[0], 16) << (32 - 4 * len(w[0])))
    return glyphs


def glyph_rows(glyphs, ch):
    """12 rows of 16 bits, MSB the leftmost pixel, baseline under row 9."""
    out = [0] * 12
    if ord(ch) not in glyphs:
        return out
    (bw, bh, bx, by), rows = glyphs[ord(ch)]
    top = 10 - (bh + by)
    for i, r in enumerate(rows):
        if 0 <= top + i < 12:
            out[top + i] = (r >> 16 >> max(bx, 0)) & 0xFFFF
    return out


def font(chars):
    narrow = bdf('/usr/share/fonts/X11/misc/6x12.pcf.gz')
    wide = bdf('/usr/share/fonts/X11/misc/wenquanyi_9pt.pcf')
    codes = sorted({ord(c) for c in chars}, key=lambda c: c - 65536 if c > 32767 else c)
    data = u8(12) + shorts(len(codes)) + b''.join(struct.pack('>H', c) for c in codes)
    for c in codes:
        rows = glyph_rows(narrow if c < 127 else wide, chr(c))
        data += b''.join(struct.pack('>H', r) for r in rows)
    return data


def digits(color, glyphs):
    """0-9 and '/', 8 x 12 a cell (the loader reads width / 10 as the cell)."""
    cells = [glyph_rows(glyphs, c) for c in '0123456789/']
    return png(88, 12, lambda x, y: color if cells[x // 8][y] >> (15 - (x % 8 - 1)) & 1 and x % 8 else 0)


# ---------------------------------------------------------------- animation blocks

def part(tile, x, y, w, h):
    """A solid w x h rectangle of a tile's colour at (x, y) from the anchor,
    split into pieces the 64 x 64 tiles can give."""
    out = []
    for py in range(0, h, 64):
        for px in range(0, w, 64):
            out.append((tile, min(64, w - px), min(64, h - py), x + px, y + py))
    return out


def frame(duration, parts, box=(0, 0, 0, 0), event=(-1, 0)):
    return (duration, parts, box, event)


def anim(frames, dx=0, dy=0):
    return (dx, dy, frames)


def block(number, colors, anims):
    data = shorts(1, number) + shorts(len(anims))
    for dx, dy, frames in anims:
        data += shorts(dx, dy, len(frames))
        for duration, parts, box, event in frames:
            data += u8(duration, event[0], event[1]) + shorts(*box) + u8(len(parts))
            for tile, w, h, x, y in parts:
                data += shorts(0, tile * 64, 0, w, h, x, y)
    write('split/%d.a' % number, data)
    write('split/%d.m' % number, png(64 * len(colors), 64, lambda x, y: colors[x // 64]))


def still(parts, box=(0, 0, 0, 0), duration=1):
    return anim([frame(duration, parts, box)])


def grow(tile, frames, size, duration=3, box=(0, 0, 0, 0)):
    return anim([frame(duration, part(tile, -s // 2, -s // 2, s, s), box)
                 for s in [size * (i + 1) // frames for i in range(frames)]])


def blocks():
    # 0: main menu - 1 background, 2 + 3s / 3 + 3s / 4 + 3s item s moving on / shown / moving back
    screen = part(0, -120, -160, 240, 320)
    plate = part(1, -70, 116, 140, 28)
    menu = [still(screen), still(screen + part(2, -120, -150, 240, 40))]
    for s in range(9):
        picture = 3 + s % 6
        menu.append(anim([frame(2, part(picture, -40 + dx, -50, 80, 80) + plate) for dx in (60, 30, 10)]))
        menu.append(still(part(picture, -40, -50, 80, 80) + plate, duration=10))
        menu.append(anim([frame(2, part(picture, -40 + dx, -50, 80, 80) + plate) for dx in (-60, -30, -10)]))
    block(0, [0xFF0A1A3A, 0xFF3A5A8A, 0xFF1A3A6A, 0xFFC04040, 0xFF40A040, 0xFF4060C0,
              0xFFC0A040, 0xFF8040C0, 0xFF40A0A0], menu)

    # 1: effects - 0 shield, 5-10 skill stage icons, 11 no skill, 12-17 skill effects
    ring = lambda t: part(t, -20, -24, 40, 2) + part(t, -20, 22, 40, 2) + part(t, -20, -22, 2, 44) + part(t, 18, -22, 2, 44)
    fx = [anim([frame(8, ring(i % 2)) for i in range(4)])] + [still([])] * 4
    fx += [still(part(2 + i, -10, -10, 20, 20)) for i in range(6)] + [still(part(8, -10, -10, 20, 20))]
    fx += [grow(2 + i, 6, 60) for i in range(6)]
    block(1, [0xFF40C0FF, 0xFFFFFFFF, 0xFF40FF40, 0xFFFF4040, 0xFFFF8000, 0xFF40A0FF,
              0xFF4040FF, 0xFFFFFF40, 0xFF808080], fx)

    # 2: ship select - the opening, played once
    block(2, [0xFF0A1A3A, 0xFF3A5A8A],
          [anim([frame(3, part(0, -120, -160, 240, 320) + part(1, -120, -160, 240, h)) for h in (10, 20, 30, 40)])])

    # 3: ship icons 0-2, portraits 3-4, dialog icons 5-6
    block(3, [0xFFC04040, 0xFF40A040, 0xFF4060C0, 0xFFE0C090, 0xFF9090E0, 0xFFFFFF40, 0xFF40FFFF],
          [still(part(i, -20, -20, 40, 40)) for i in range(3)]
          + [still(part(3, -22, -28, 44, 56)), still(part(4, -22, -28, 44, 56))]
          + [still(part(5, -6, -6, 12, 12)), still(part(6, -6, -6, 12, 12))])

    # 7: wingmen, one a kind
    block(7, [0xFFFF8080, 0xFF80FF80, 0xFF8080FF, 0xFFFFFF80, 0xFFFF80FF, 0xFF80FFFF],
          [anim([frame(4, part(t, -6, -7, 12, 14)), frame(4, part(t, -5, -6, 10, 12))]) for t in range(6)])

    # 8: gun (0-2 idle, 3-5 firing), 6 shot, 7 shot hit, 8 bomb blast, 9 wingman shot
    barrel = part(0, -2, -24, 4, 8)
    shot_box = (-3, -6, 3, 6)
    block(8, [0xFFC0C0C0, 0xFFFFFF80, 0xFFFFC040, 0xFFFFFFFF],
          [still(barrel)] * 3
          + [anim([frame(2, barrel + part(1, -4, -30, 8, 6)), frame(2, barrel)])] * 3
          + [still(part(1, -2, -6, 4, 12), shot_box), grow(3, 2, 10, 2),
             anim([frame(3, part(2, -s, -s * 4 // 3, 2 * s, s * 8 // 3), (-120, -160, 120, 160))
                   for s in (20, 40, 60, 80, 100, 120, 120, 120)]),
             still(part(3, -1, -4, 2, 8), (-2, -4, 2, 4))])

    # 9-11: ships - 0-8 flying by direction, 9 destroyed; frame 0 drops the bomb (event 9)
    moves = [(0, 0), (0, -4), (0, 4), (-4, 0), (4, 0), (-3, -3), (3, -3), (-3, 3), (3, 3)]
    for n, color in ((9, 0xFFE04040), (10, 0xFF40C040), (11, 0xFF4070E0)):
        ship = []
        for dx, dy in moves:
            bank = dx // 2
            body = part(0, -6, -16, 12, 32) + part(1, -16 + bank, 0, 32, 8)
            ship.append(anim([frame(3, body + part(2, -3, 16, 6, 4), (-10, -14, 10, 14), (9, 0)),
                              frame(3, body + part(2, -2, 16, 4, 6), (-10, -14, 10, 14))], dx, dy))
        ship.append(grow(2, 6, 40))
        block(n, [color, 0xFFD0D0D0, 0xFFFFC040], ship)

    # 12: 0 enemy (fires shot 2), 1 crystal, 2 crystal taken, 3 beacon, 4 boss, 5 enemy shot,
    #     6 its hit, 9 destroyed
    enemy_box = (-10, -8, 10, 8)
    block(12, [0xFFA040A0, 0xFF40FFFF, 0xFFFFFFFF, 0xFFFFD040, 0xFF803030, 0xFFFF3030, 0xFFFF8000],
          [anim([frame(20, part(0, -12, -10, 24, 20), enemy_box, (1, 2)), frame(20, part(0, -10, -10, 20, 20), enemy_box)]),
           anim([frame(6, part(1, -6, -6, 12, 12), (-6, -6, 6, 6)), frame(6, part(1, -5, -5, 10, 10), (-6, -6, 6, 6))]),
           grow(2, 3, 24),
           anim([frame(10, part(3, -10, -10, 20, 20), (-10, -10, 10, 10)), frame(10, part(3, -8, -8, 16, 16), (-10, -10, 10, 10))]),
           anim([frame(15, part(4, -40, -24, 80, 48), (-36, -20, 36, 20), (11, 2)), frame(15, part(4, -38, -22, 76, 44), (-36, -20, 36, 20))]),
           still(part(5, -3, -3, 6, 6), (-3, -3, 3, 3)), grow(6, 2, 8, 2), still([]), still([]), grow(6, 6, 40)])


# ---------------------------------------------------------------- tables

TYPES = [  # id, kind, attributes: 1 hostile, 2 background
    (0, 0, 0),      # 0 the player
    (1, -11, 2),    # 1 background
    (2, 90, 1),     # 2 enemy
    (3, 109, 0),    # 3 crystal
    (4, 50, 1),     # 4 beacon
    (5, 90, 1),     # 5 boss
]
LINKS = [7, 8, 12]  # blocks a level loads: wingmen, guns and shots, enemies


def actor(kind, x, y, block=0, frame=0, group=-1, extra=()):
    v = [kind, 0, 26, 0, 0, group, block, frame, x, y, 0, 0, 0, 0, 0] + list(extra)
    return v + [0] * (29 - len(v))


def monster(kind, x, y, frame, group, level, pose, entry, loop):
    return actor(kind, x, y, 12, frame, group, [0, 0, -1, 0, level, pose, entry, loop, loop, loop, 0, 0, 0, 0])


SCENES = [
    [actor(1, 0, 0, extra=[100, -2, 0, -1]), actor(0, 120, 1500),
     actor(4, 120, 1300, 12, 3, 0), actor(3, 150, 1420, 12, 1, extra=[4]),
     monster(2, 60, 1150, 0, -1, 20, 3, 0, 1), monster(2, 180, 1150, 0, -1, 20, 3, 0, 1),
     monster(2, 120, 950, 0, -1, 20, 3, 0, 1), monster(2, 70, 800, 0, -1, 20, 3, 0, 1),
     monster(5, 120, 520, 4, 1, 60, 4, 2, 3)],
    [actor(1, 0, 0, extra=[101, -2, 1, -1]), actor(0, 120, 1500),
     actor(3, 120, 1360, 12, 1, extra=[4]),
     monster(2, 80, 1150, 0, -1, 20, 3, 0, 1), monster(2, 160, 1000, 0, -1, 20, 3, 0, 1),
     monster(5, 120, 700, 4, 0, 60, 4, 2, 3)],
]


def scenes():
    data, offsets = b'', []
    for actors in SCENES:
        offsets.append(len(data))
        for i, a in enumerate(actors):
            a[1] = i  # an actor's own index, which the object table is read by
        body = b''.join(shorts(*a) for a in actors)
        rel = [0]
        for a in actors:
            rel.append(rel[-1] + 2 * len(a))
        data += shorts(0, 0) + ints(1) + shorts(0, len(actors)) + ints(*rel) + body
    offsets.append(len(data))
    write('scenes.bin', data)
    write('string.bin', shorts(1) + ints(0, 2) + shorts(0))
    write('map.bin', u8(0) + ints(0) + u8(1) + ints(0, 6) + (shorts(15, 100) + u8(16, 16)) * 2)
    config = u8(len(SCENES)) + ints(*offsets) + shorts(3, 3, 3, 1) + shorts(13, 0, 13)
    for _ in SCENES:
        config += shorts(len(LINKS), *LINKS)
    config += u8(len(TYPES)) + b''.join(shorts(i, k) + u8(0, a, 0) for i, k, a in TYPES)
    write('config.bin', config)


def pose(name, hp, bomb_sprite=0, bombs=0, score=0):
    stats = [0, hp, 0, bomb_sprite, 0, bombs, 0, 0, 0, 0, 0, score]
    return (utf(name) + utf('') + shorts(*[0] * 15) + shorts(12)
            + b''.join(shorts(0, 0, 0, v * 100) for v in stats) + shorts(*[0] * 5) + shorts(0) + u8(0))


def game_data():
    data = u8(0) + ints(0) + u8(1) + u8(12) + b''.join(utf('') for _ in range(12)) + u8(0, 0, 0)
    items = [(2, (0, 1, 2)), (4, (0, 2, 5)), (1, (0, 40, 80))]  # gun, attack, max shield by level
    skills = b''
    for ship in range(3):
        for item, (stat, levels) in enumerate(items):
            for level, bonus in enumerate(levels):
                nxt = (ship * 3 + item) * 3 + level + 1 if level < 2 else -1
                skills += (utf('') * 3 + shorts(0, 0, nxt, *[0] * 9) + u8(0) + u8(0)
                           + u8(1) + shorts(stat, bonus))
    data += u8(27) + skills + u8(0, 0, 0)
    data += u8(5) + pose('', 60, 4, 3) + pose('', 60, 4, 3) + pose('', 60, 4, 3) + pose('', 9, score=100) + pose('', 60, score=300)
    data += u8(0, 0)
    write('gameData.bin', data)


def sprite(move, block, frame, damage, angle, speed, hit, dx, dy, flags):
    return shorts(move, block, frame, damage, angle, speed, hit, 0, 0, dx, dy, flags, 0, 0)


def flyer():
    guns = [[0], [1], [5]]
    data = shorts(len(guns)) + b''.join(shorts(1, g[0], 6, 0, 8) for g in guns)
    sprites = [
        [sprite(0, 8, 6, 10, 90, 8, 7, 0, -20, 16)],                                    # 0 shot
        [sprite(0, 8, 6, 10, 90, 8, 7, -6, -20, 16), sprite(0, 8, 6, 10, 90, 8, 7, 6, -20, 16)],  # 1 double
        [sprite(1, 12, 5, 10, 0, 4, 6, 0, 12, 16)],                                     # 2 aimed enemy shot
        [sprite(0, 8, 9, 6, 90, 8, 7, -24, -10, 16)],                                   # 3 wingman shot
        [sprite(6, 8, 8, 50, 0, 0, 8, 0, 0, 2)],                                        # 4 bomb
        [sprite(0, 8, 6, 10, a, 8, 7, 0, -20, 16) for a in (75, 90, 105)],              # 5 spread
    ]
    data += shorts(len(sprites)) + b''.join(shorts(len(s)) + b''.join(s) for s in sprites)
    data += shorts(6) + b''.join(shorts(3) + b''.join(shorts(7, t, 3, i, -24) for i in (24, 16, 10)) for t in range(6))
    moves = [[(0, 3)] * 20, [(2, 0)] * 30 + [(-2, 0)] * 30, [(0, 0)] * 30]
    data += shorts(len(moves)) + b''.join(shorts(len(m) + 1) + u8(0, 0) + b''.join(u8(*p) for p in m) for m in moves)
    paths = [[(0, 2, 0)], [(1, 1, 0)], [(0, 2, 4)], [(1, 1, 4)], [(2, 5, 1)]]
    data += shorts(len(paths)) + b''.join(shorts(len(p)) + b''.join(shorts(*s) for s in p) for p in paths)
    write('flyer.bin', data)


# ---------------------------------------------------------------- layout (groups of slots)

def slot(x, y, w, h, kind=0, label='', mode=2, color=4):
    return shorts(x, y, w, h) + u8(kind, mode, color) + utf(label)


def layout():
    none = slot(0, 0, 0, 0)
    groups = [
        # 0 pause: 1 panel, 3/4 soft keys, 5-8 items
        [none, slot(40, 90, 160, 140, 3), none, slot(0, 296, 40, 24, 0, '确定'), slot(200, 296, 40, 24, 0, '返回')]
        + [slot(60, 106 + 28 * i, 120, 24) for i in range(4)],
        # 1 ship select: 2 preview, 3 ship icon, 4-6 ships, 7/8 soft keys
        [none, none, slot(80, 110, 80, 80), slot(100, 30, 40, 40)]
        + [slot(10 + 75 * i, 206, 70, 24, 1, '战机' + '一二三'[i]) for i in range(3)]
        + [slot(0, 300, 40, 20, 0, '确定'), slot(200, 300, 40, 20, 0, '返回')],
        # 2 wingman select: 2-7
        [none, none] + [slot(10 + 75 * (i % 3), 238 + 28 * (i // 3), 70, 24, 1, '僚机' + '一二三四五六'[i]) for i in range(6)],
        [], [], [], [],
        # 7 rank images 1-4
        [none] + [slot(0, 0, 32, 32, 2, 'rank%d' % i) for i in range(1, 5)],
        # 8 HUD: 2 skill icon, 3 shield bar, 4 bombs, 5 score, 6 stage pips, 7 skill bar
        [none, none, slot(206, 4, 30, 30), slot(4, 4, 100, 6), slot(184, 300, 52, 16), slot(110, 4, 90, 14),
         slot(4, 306, 80, 8), slot(4, 14, 100, 5, 1)],
        # 9 results: 1 panel, 2/3 bars, 4-7 values, 8 rank, 9-13 captions
        [none, slot(20, 50, 200, 220, 3), slot(80, 70, 130, 16, 1), slot(80, 96, 130, 16, 1),
         slot(80, 70, 130, 16), slot(80, 96, 130, 16), slot(80, 130, 130, 16), slot(80, 156, 130, 16),
         slot(80, 186, 130, 40)]
        + [slot(28, y, 48, 16, 0, t) for y, t in ((70, '击落'), (96, '护盾'), (130, '得分'), (156, '奖励'), (198, '评价'))],
        # 10 dialogs: 1/2 panels, 3/4 their text, 5/6 portraits; 7 tip panel, 8 its text
        [none, slot(4, 220, 232, 60, 3), slot(4, 220, 232, 60, 3), slot(56, 226, 176, 48), slot(8, 226, 176, 48),
         slot(4, 220, 48, 60), slot(188, 220, 48, 60), slot(10, 40, 220, 24, 3), slot(16, 40, 208, 24)],
        [],
    ]
    write('uiform.bin', u8(len(groups)) + b''.join(u8(len(g)) + b''.join(g) for g in groups))


# ---------------------------------------------------------------- texts and scripts

STORY = ('公元二一二六年，外星舰队突袭了地球的轨道防线。|'
         '你是最后一支空天战队的王牌飞行员。|驾驶战机，带上僚机，夺回天空！')
HELP = ('[C=9]操作说明[/C]|方向键或数字键2/4/6/8移动战机，1/3/7/9斜向移动。|'
        '战机自动射击，僚机随行支援。|5键投放炸弹，清除敌方子弹。|'
        '击落敌机积累能量，能量晶石升阶后按0键使用：|一阶恢复护盾，二阶升级舰炮，三阶提升攻击，'
        '四阶升级僚机，五阶增强护盾，六阶增加必杀。|右软键暂停游戏。|'
        '[C=9]关卡[/C]|摧毁信标会收到指挥部的通讯。|击落敌方旗舰即可完成关卡，结算击落、护盾和得分。|'
        '进入新关卡时自动存档，在主菜单选择继续游戏即可读取。')
ABOUT = '飞行射击|版本 1.0|一款纵版射击游戏。|客服电话：请见游戏中心。'


def texts():
    write('c1.bin', shorts(1, 0) + shorts(5) + utf(STORY) + utf('已有存档，开始新游戏将覆盖存档，确定吗？')
          + utf('没有存档！') + utf('') + utf('左右键调节音量'))
    write('help_about.bin', ints(1) + utf(HELP) + ints(1) + utf(ABOUT))
    write('switch.bin', b'0')


def script(commands):
    return u8(len(commands)) + b''.join(u8(len(c)) + c for c in commands)


def scripts():
    write('script.bin', shorts(3) + u8(1, 2, 0) + u8(1) + utf('继续追击敌方旗舰吗？') + u8(2) + utf('追击') + utf('撤退'))
    dialog = lambda side, portrait, text: u8(0, 0, -1, side, portrait, text)
    effect = lambda *v: u8(4, len(v)) + ints(*v)
    pilot = ('信标已摧毁，敌方旗舰正在接近！指挥部，请求下一步指示。', [(3, 2, 9), (13, 1, 6), (14, 3, 0)])
    chief = ('收到，注意躲避旗舰的弹幕。', [])
    done = ('干得漂亮，旗舰已被击落！', [])
    sign = lambda t: utf(t[0]) + shorts(len(t[1])) + b''.join(shorts(*s) for s in t[1])
    scene0 = shorts(3) + sign(pilot) + sign(chief) + sign(done) + u8(2)
    scene0 += u8(0) + script([dialog(0, 3, 0), u8(1, 0), effect(0, 10, 4, 0), u8(5, 10), dialog(1, 4, 1)])
    scene0 += u8(1) + u8(1, 0, 0) + script([u8(7, 0, 1), dialog(0, 3, 2), u8(3, 0, 1),
                                           effect(2, 6, 0xFFFFFF), u8(6, 4), u8(2, 1) + shorts(100, 1480) + u8(0)])
    write('script0.bin', scene0)
    clear = ('敌方舰队已全部歼灭，任务完成！', [])
    write('script1.bin', shorts(1) + sign(clear) + u8(1) + u8(0) + script([u8(0, 1, -1, 2, 0, 0), u8(6, 6)]))


# ---------------------------------------------------------------- billing settings

def billing():
    def strings(*s):
        return ints(len(s)) + b''.join(utf(v) for v in s)
    l1 = utf('1') + utf('0') + utf('0')
    l1 += strings('sms://') + strings('AA')          # the address, stored xor'ed with "AA" (which leaves it)
    l1 += strings('GAME') + strings('LEVEL', 'REVIVE')
    l1 += ints(1, 2) + ints(2, 4, 2) + ints(2, 0, 1) + ints(0) + ints(0) + strings('')
    l1 += strings('游戏关卡', '死亡复活')
    l1 += strings('开启后续关卡需要支付S元，共发送N条短信，每条P元。', '立即复活需要支付S元，共发送N条短信，每条P元。')
    l1 += strings('付费成功，后续关卡已开启！', '付费成功，立即复活！')
    l1 += strings(*(['#'] * 9))
    l1 += ints(0, 0)
    write('l1.bin', l1)
    lines = ['[GAMENAME]', '飞行射击', '[VENDOR]', '游戏工作室', '[PRICE]', '4', '[BUYOK]', '激活成功，感谢购买！',
             '[HADBUY]', '您已激活过本游戏。', '[BUYFAIL]', '很遗憾，激活失败。', '[MOREURL]', 'http://127.0.0.1:9/more',
             '[ACTIVEURL]', 'http://127.0.0.1:9/active', '[USEAGENT]', 'false', '[BUSINESSFLAG]', '0', '[STAR]', '0']
    write('active.bin', b'\xef\xbb\xbf' + ''.join(l + '\r\n' for l in lines).encode('utf-8'))
    TEXT.update(''.join(lines))


# ---------------------------------------------------------------- sound

def midi(notes):
    track = b'\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x50'
    for n in notes:
        track += b'\x00\x90' + bytes([n, 90]) + b'\x83\x60\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track


# ---------------------------------------------------------------- images

def images():
    for name, (w, h, c) in {
            'logo1': (120, 60, 0xFF3060A0), 'logo2': (120, 60, 0xFFA06030), 'logo_0': (120, 60, 0xFF2080C0),
            'logo_1': (120, 60, 0xFF20A060), 'logo_2': (120, 60, 0xFFC08020), 'logo_3': (120, 60, 0xFF8040A0),
            'music': (85, 58, 0xFF4080C0), 'story1': (240, 160, 0xFF203060), 'power': (12, 8, 0xFFFFD040),
            'frame0': (12, 12, 0xFFFFC790), 'frame1': (16, 16, 0xFFFFC790), 'frame2': (12, 12, 0xFFFFC790),
            'frame3': (12, 12, 0xFFFFC790), 'rank1': (32, 32, 0xFFFFD700), 'rank2': (32, 32, 0xFFC0C0C0),
            'rank3': (32, 32, 0xFFCD7F32), 'rank4': (32, 32, 0xFF606060),
            'sp/gamelogo': (120, 60, 0xFF3060A0), 'sp/star': (20, 10, 0xFFFFD040), 'sp/soundAsk': (240, 30, 0xFF4080C0),
            'sp/bg': (240, 320, 0xFF102040), 'sp/logo51': (40, 40, 0xFFC0C0C0), 'sp/logo52': (40, 40, 0xFF808080)}.items():
        write(name + '.png', solid(w, h, c))
    for i in range(6):
        write('sp/logo%d.png' % i, solid(40, 40, 0xFF4060A0 + i * 0x181800))
    write('hp.png', png(100, 12, lambda x, y: 0xFF40E040 if y < 6 else 0xFFE04040))
    write('100.png', bands(240, 320, 0xFF102848, 0xFF14305A, 40))
    write('101.png', bands(240, 320, 0xFF302010, 0xFF3C2814, 40))
    write('sound/0.mid', midi([60, 64, 67, 72, 67, 64]))
    write('sound/1.mid', midi([57, 60, 64, 69, 64, 60]))


def source_text():
    chars = set(chr(c) for c in range(32, 127))
    for folder, _, files in os.walk(os.path.join(ROOT, 'src', 'main', 'java')):
        for f in files:
            s = open(os.path.join(folder, f), encoding='utf-8').read()
            s = re.sub(r'\\u([0-9a-fA-F]{4})', lambda m: chr(int(m.group(1), 16)), s)
            chars.update(c for c in s if ord(c) > 127)
    return chars


def main():
    blocks()
    scenes()
    game_data()
    flyer()
    layout()
    texts()
    scripts()
    billing()
    images()
    narrow = bdf('/usr/share/fonts/X11/misc/6x12.pcf.gz')
    for i, color in enumerate((0xFFFFFFFF, 0xFFFFFF40, 0xFFFF6040)):
        write('num_%d.png' % (i + 1), digits(color, narrow))
    write('font.bin', font(TEXT | source_text()))


if __name__ == '__main__':
    main()
